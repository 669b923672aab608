package storage;

import android.content.Context;

/** The storage (0 = TF card, 1 = cloud) the user last chose to play a camera's recordings from. */
public class StorageUtil {
    private static final String PREFS = "store_type";

    public static int getStoreType(Context context, int cameraId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(String.valueOf(cameraId), -1);
    }

    public static void setStoreType(Context context, int cameraId, int type) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(String.valueOf(cameraId), type).apply();
    }
}
