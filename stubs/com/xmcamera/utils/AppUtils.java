// Stand-in for the camera SDK's app helpers (not served by any registry).
package com.xmcamera.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

public class AppUtils {
    private AppUtils() {
    }

    /** True when the running process has the given name. */
    public static boolean isInProcess(Context context, String processName) {
        if (context == null || processName == null) {
            return false;
        }
        return processName.equals(currentProcessName(context));
    }

    public static boolean isNotificationAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The manifest meta-data value under the key, as a string, or null when absent. */
    @SuppressWarnings("deprecation") // values may be numbers, so read them untyped
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) {
                return null;
            }
            Object value = meta.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String currentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            if (procs != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    if (p.pid == pid) {
                        return p.processName;
                    }
                }
            }
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info == null ? null : info.processName;
    }
}
