// Stand-in for the camera SDK logger library's entry point (not served by any registry).
package com.xm.logger_lib;

import android.util.Log;

/** Hands log lines to the adapter set by the app; without one they go to logcat. */
public class LogManager {
    private static volatile ILogAdapter adapter;

    private LogManager() {
    }

    public static void setAdapter(ILogAdapter a) {
        adapter = a;
    }

    public static void log(int priority, String tag, String msg) {
        ILogAdapter a = adapter;
        if (a != null) {
            a.log(priority, tag, msg);
        } else {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
