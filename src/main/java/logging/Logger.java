/*
 * Every logging call ends in the synchronized write(tag, msg), which always prints to logcat at
 * info level and, once initFileLog has set a file and enabled it, also appends a line with a
 * timestamp to that file. The public methods differ only in name and in the tag they pass:
 * single-argument ones use the default tag, two-argument ones use the caller's tag, and the format
 * ones build the message with String.format first. Until initFileLog is called, only logcat gets
 * messages.
 */
package logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: static String-message calls that go to logcat and, once initFileLog was called,
 * are appended to the log file too.
 */
public class Logger {
    private static final String DEFAULT_TAG = "Pelrelio";
    /**
     * Prefix placed before each call's tag in file lines. initFileLog replaces it, and it never
     * changes the logcat tag.
     */
    private static String fileTag = DEFAULT_TAG;
    /**
     * Stays null until initFileLog, so write does not touch the file system before a path is
     * known.
     */
    private static File logFile;
    private static boolean fileEnabled;

    /**
     * Synchronized on the class like write, so a line being written never sees a half-updated
     * path, tag or switch.
     */
    public static synchronized void initFileLog(String path, String tag, boolean enabled) {
        logFile = new File(path);
        fileTag = tag;
        fileEnabled = enabled;
    }

    public static void log(String msg) {
        write(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        write(tag, msg);
    }

    public static void info(String msg) {
        write(DEFAULT_TAG, msg);
    }

    public static void error(String msg) {
        write(DEFAULT_TAG, msg);
    }

    private static synchronized void write(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" for logcat.
        Log.i(tag, String.valueOf(msg));
        if (!fileEnabled || logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The writer opens in append mode and closes after each line, so no handle stays open
        // between calls. For example, initFileLog(path, "App", true) and then log("Net", "up")
        // appends "<time> App/Net: up".
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + fileTag + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed file write goes only to logcat as a warning and is not rethrown to the
            // caller.
            Log.w(DEFAULT_TAG, "log file: " + e.getMessage());
        }

    }

    // add-device area
    public static void info(String tag, String msg) {
        write(tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(tag, msg);
    }

    public static void printf(String fmt, Object... args) {
        write(DEFAULT_TAG, String.format(fmt, args));
    }

    // rest area
    public static void infoFormat(String fmt, Object... args) {
        write(DEFAULT_TAG, String.format(fmt, args));
    }

    public static void error(String msg, Throwable e) {
        write(DEFAULT_TAG, msg + " " + e);
    }

    // alarm tab
    // play area
    public static void warn(String tag, String msg) {
        write(tag, msg);
    }

    public static void debug(String msg) {
        write(DEFAULT_TAG, msg);
    }

    /** " (Class.method:line)" of the caller's caller, for log lines. */
    public static String getCallerInfo() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length < 3) {
            return "";
        }
        // Index 0 is this method and index 1 is its caller, so index 2 is the caller's caller. A
        // shorter stack gives an empty string.
        StackTraceElement e = st[2];
        return " (" + e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber() + ")";
    }

    public static void trace(String tag, String msg) {
        write(tag, msg);
    }

    public static void verbose(String msg) {
    }

    // add-device area: QR scan
    public static void trace(String msg) {
        write(DEFAULT_TAG, msg);
    }

    // Alexa
    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    // device list area
    public static void d(String msg) {
        write(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        write(tag, msg);
    }

    public static void infoTag(String tag, String msg) {
        write(tag, msg);
    }

    public static void logTag(String tag, String msg) {
        write(tag, msg);
    }

    public static void tagged(String tag, String msg) {
        write(tag, msg);
    }

    // play area
    /** " (Class.method:line)" of the caller, for log lines. */
    public static String callPosInfo() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length < 2) {
            return "";
        }
        // Index 0 is this method itself, so index 1 is the method that called callPosInfo.
        StackTraceElement e = st[1];
        return " (" + e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber() + ")";
    }
    public static void print(String msg) {
        write(DEFAULT_TAG, msg);
    }

    public static void print(String tag, String msg) {
        write(tag, msg);
    }

    public static void write(String msg) {
        write(DEFAULT_TAG, msg);
    }

    public static void writeTagged(String tag, String msg) {
        write(tag, msg);
    }

    public static void format(String tag, String format, Object... args) {
        // Locale.US keeps numbers the same on every device, so "%.1f" of 2.5 stays "2.5". printf
        // and infoFormat use the device's default locale and may print "2,5".
        write(tag, String.format(Locale.US, format, args));
    }

    /** The stack of the calling thread, one frame a line. */
    public static String stackTrace() {
        return Log.getStackTraceString(new Throwable());
    }

    /** "Class.method" of the caller. */
    public static String currentMethodName() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // A stack of fewer than four frames gives an empty string instead of an index error.
        if (st.length < 4) {
            return "";
        }
        return st[3].getClassName() + "." + st[3].getMethodName();
    }
    public static void logInfo(String msg) {
        write(DEFAULT_TAG, msg);
    }
    public static void logDebug(String tag, String msg) {
        write(tag, msg);
    }
}
