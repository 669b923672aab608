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
        Storage, Micro, Location, Location_wifi
    }

    public static String[] permissionsOf(PermissionType type) {
        if (type == PermissionType.Micro) {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        }
        if (type == PermissionType.Location || type == PermissionType.Location_wifi) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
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

    // rest area: requests whose answer goes to the registered listeners

    private static final java.util.List<com.pelrelio.myutil.permission.PermissionListener> listeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void register(com.pelrelio.myutil.permission.PermissionListener listener) {
        listeners.add(listener);
    }

    public static void unregister(com.pelrelio.myutil.permission.PermissionListener listener) {
        listeners.remove(listener);
    }

    /** Asks the user (context must be an activity); the answer comes to the listeners through onRequestResult. */
    public void request(Context context, PermissionType type, int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions((android.app.Activity) context, permissionsOf(type),
                requestCode);
    }

    /** Called by the activity with the user's answer: granted only when every asked permission is. */
    public static void onRequestResult(int requestCode, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        for (com.pelrelio.myutil.permission.PermissionListener l : listeners) {
            l.onResult(granted, requestCode);
        }
    }
}
