/*
 * On every start, after the base onStart runs, injects the fragment into the app's component.
 */
package unnamed;

import com.zenbetix.como.library.App;

public abstract class TrackedFragment extends BaseFragment {

	@Override
	public void onStart() {
		super.onStart();
        App.getAppComponent(getActivity()).inject(this);
    }
}
