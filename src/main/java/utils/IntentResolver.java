package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.pelrelio.myutil.AppContextHolder;

/** Reads a string from the app's manifest meta-data, or "" when it is not there. */
public class IntentResolver {
    public static String getConfigString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String v = info.metaData == null ? null : info.metaData.getString(key);
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // rest area

    /** The key the camera SDK keeps its preferences under: the app's package name. */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    /** The app's version name, or "" when the package manager does not know it. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // play area: the app's settings screen (permissions)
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

    // add-device area
    public static boolean canResolve(android.content.Context context, android.content.Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
