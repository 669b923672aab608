/*
 * Typed getters and setters over one private preferences file, shared by every caller that passes
 * a context; each getter falls back to a fixed default (empty string, false or 0) when the key was
 * never written.
 */
package r7;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all in one SharedPreferences file.
 */
public class PrefsHelper {
    /**
     * Every value lives under this file name, so changing it makes all earlier saved settings
     * unreadable through this class.
     */
    private static final String NAME = "SHAREDPERENCES_NAME";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after a put in this process already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // device list area
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    // add-device area: 0 when unset
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}
