package unnamed;

import androidx.core.view.ViewCompat;

/** The app's name for ViewCompat. */
public class ViewSupport extends ViewCompat {
}
