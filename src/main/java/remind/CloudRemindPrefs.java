package remind;

import android.content.Context;

/**
 * The user's "don't remind me again" choice for the buy-cloud dialog (one flag for all cameras).
 */
public class CloudRemindPrefs {
    private static final String PREFS = "cloud_remind";
    private static final String KEY_NO_REMIND = "no_remind";

    public static boolean isNoRemind(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_NO_REMIND, false);
    }

    public static void setNoRemind(Context context, boolean noRemind) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_NO_REMIND, noRemind).apply();
    }
}
