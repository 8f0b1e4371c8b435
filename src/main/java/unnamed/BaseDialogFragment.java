/*
 * Empty DialogFragment subclass that adds no behavior of its own.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
