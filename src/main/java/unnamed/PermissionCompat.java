package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** The app's name for ActivityCompat (requestPermissions), with its names for the rationale check. */
public class PermissionCompat extends ActivityCompat {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }

    /** Used where a denied permission may be asked for again, i.e. the rationale check. */
    public static boolean hasPermission(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }
}
