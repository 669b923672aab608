package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pelrelio.myutil.AppContextHolder;

/**
 * Intents to system screens.
 */
public class IntentResolver {

    private static Intent settingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    /**
     * Whether this device has a screen for the app's settings (permissions).
     */
    public static boolean canOpenSettings() {
        Context context = AppContextHolder.getInstance().getContext();
        return settingsIntent(context).resolveActivity(context.getPackageManager()) != null;
    }

    public static void openSettings(Context context) {
        Intent intent = settingsIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
