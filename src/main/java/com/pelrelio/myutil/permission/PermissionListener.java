package com.pelrelio.myutil.permission;

/**
 * Hears the user's answer to a permission request.
 */
public interface PermissionListener {
    void onResult(boolean grant, int requestCode);
}
