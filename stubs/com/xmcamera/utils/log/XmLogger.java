// Stand-in for the camera SDK's second log helper (not served by any registry).
package com.xmcamera.utils.log;

import android.util.Log;

/** Writes to logcat. */
public class XmLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
