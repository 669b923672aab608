package u7;

import android.content.Context;

/** Which cameras use a password of their own for their stream (not the default), kept in preferences. */
public class EncryptionUtil {
    private static final String PREFS = "encryption";

    public static boolean isEncrypted(Context context, int cameraId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enc_" + cameraId, false);
    }

    public static void setEncryptedFlag(Context context, int cameraId, boolean encrypted) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("enc_" + cameraId, encrypted)
                .apply();
    }

    public static void save(Context context, int cameraId, boolean encrypted) {
        setEncryptedFlag(context, cameraId, encrypted);
    }
}
