package logging;

import android.util.Log;

/**
 * The app's log: static String-message methods.
 */
public class Logger {

    private static final String TAG = "Pelrelio";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
