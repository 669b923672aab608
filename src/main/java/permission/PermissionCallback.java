package permission;

/**
 * The answer to a runtime permission request the host made for a fragment.
 */
public interface PermissionCallback {
    void onPermissionResult(boolean granted, int requestCode);
}
