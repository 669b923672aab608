package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks by kind.
 */
public class PermissionHelper {
    public enum PermissionType {
        Storage, Micro
    }

    public static String[] permissionsOf(PermissionType type) {
        if (type == PermissionType.Micro) {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        }
        // Storage needs no permission from Android 10 on (the manifest asks for it up to 28 only).
        if (android.os.Build.VERSION.SDK_INT > 28) {
            return new String[0];
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(Context context, PermissionType type) {
        for (String p : permissionsOf(type)) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
