package timeutil;

import java.util.Calendar;

/**
 * Calendar helpers.
 */
public class CalendarUtils {

    private static Calendar cachedDay;

    /**
     * Keeps a copy of the day last picked by default.
     */
    public static void cacheDay(Calendar day) {
        cachedDay = (Calendar) day.clone();
    }
}
