/*
 * Static entry point that forwards to AppUtils.showNoNetworkDialog.
 */
package unnamed;

import android.app.Activity;

public final class NoNetworkDialog {

    private NoNetworkDialog() {
    }

    public static void showNoNetworkDialog(Activity activity) {
        AppUtils.showNoNetworkDialog(activity);
    }
}
