package permission;

/**
 * Told the outcome of a permission request that the host activity made.
 */
public interface PermissionCallback {
    void onPermissionResult(boolean granted, int requestCode);
}
