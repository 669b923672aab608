package timeutil;

import java.util.Locale;

/**
 * A time of day as text.
 */
public class TimeTextFormatter {

    /** {hour, minute} as "HH:MM". */
    public static String format(int[] hourMinute) {
        return String.format(Locale.US, "%02d:%02d", hourMinute[0], hourMinute[1]);
    }
}
