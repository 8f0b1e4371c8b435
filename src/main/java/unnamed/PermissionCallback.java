package unnamed;

/** Told by PermissionHelper when every requested permission is granted, or when one is not. */
public interface PermissionCallback {
    /**
     * Called once per request, after every permission is held.
     */
    void onPermissionsGranted();

    /**
     * Does nothing by default, so callers may ignore refusals.
     */
    default void onPermissionsDenied() {
    }
}
