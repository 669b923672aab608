package utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package and manifest helpers.
 */
public class IntentResolver {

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
}
