package unnamed;

/** Told by PermissionHelper when every requested permission is granted. */
public interface PermissionCallback {
    void onPermissionsGranted();
}
