package ads;

import android.content.Context;

import r7.PrefsHelper;

/**
 * Whether the user closed the ads; kept in the app's settings.
 */
public class AdHelper {
    private static final String KEY_AD_CLOSED = "SP_KEY_AD_CLOSED";

    public static boolean isAdClosed(Context context) {
        return PrefsHelper.getBoolean(context, KEY_AD_CLOSED);
    }

    public static void setAdClosed(Context context, boolean closed) {
        PrefsHelper.putBoolean(context, KEY_AD_CLOSED, closed);
    }
}
