// Stand-in for the camera SDK's log helper (not served by any registry).
package com.xmcamera.utils.log;

import android.util.Log;

/** Writes to logcat while enabled. */
public class XmLog {
    private static volatile boolean enabled = true;

    private XmLog() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
