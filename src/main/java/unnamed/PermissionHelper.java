/*
 * Requests Android runtime permissions and reports the outcome to a PermissionCallback.
 * requestPermissions drops those already granted; if none remain it calls onPermissionsGranted at
 * once, otherwise it adds a RequestFragment carrying the missing names and the callback. That
 * fragment asks the system in onCreate, gets the answer in onRequestPermissionsResult, removes
 * itself and calls one callback method.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime-permission helper: requests the permissions that are missing and calls the callback once all are granted,
 * or tells it that they are not.
 * The request runs through a headless fragment so that its result comes back here.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    public static void requestPermissions(Activity activity, String[] permissions, String rationale, Object options,
                                          PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionsGranted();
            return;
        }
        // The activity must be a FragmentActivity, or the cast below throws;
        // commitAllowingStateLoss lets the add go through even after state was saved.
        RequestFragment fragment = new RequestFragment();
        // Only missing permissions are asked for: with CAMERA granted and READ_CONTACTS not, the
        // dialog covers READ_CONTACTS alone.
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private String[] permissions;
        private PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fields are set in code, not from a Bundle, so a fragment rebuilt by the system
            // has none.
            if (permissions == null) {
                // recreated by the system without a pending request
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // One denial is enough to report denied; an empty result array, which the system
            // delivers when the request is interrupted, also ends as denied.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    callback.onPermissionsDenied();
                    return;
                }
            }
            if (grantResults.length > 0) {
                callback.onPermissionsGranted();
            } else {
                callback.onPermissionsDenied();
            }
        }
    }
}
