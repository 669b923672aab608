/*
 * Each call builds its own SimpleDateFormat, so calls from several threads share no formatter. The
 * time is shown in the default time zone, with Locale.US keeping the digits ASCII.
 */
package format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A time for display: "yyyy-MM-dd HH:mm:ss". */
public class TimeFormatter {
    public static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    public static String format(android.text.format.Time time) {
        return format(time.toMillis(false));
    }
}
