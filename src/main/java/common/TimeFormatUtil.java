/*
 * Formats times as year-month-day hour:minute:second text.
 */
package common;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times for log lines. */
public class TimeFormatUtil {

    public static String formatTime(Time t) {
        return t == null ? "null" : t.format("%Y-%m-%d %H:%M:%S");
    }

    public static String formatSeconds(long seconds) {
        // Takes epoch seconds and scales them to milliseconds, then formats in the default time
        // zone with US-locale digits.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }
}
