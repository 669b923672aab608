// Stand-in for the camera SDK logger library's adapter interface (not served by any registry).
package com.xm.logger_lib;

/** Receives every line the logger library logs; priority uses android.util.Log levels. */
public interface ILogAdapter {
    void log(int priority, String tag, String message);
}
