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

    // alarm tab
    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A new calendar at 00:00:00.000 of the given day. */
    public static Calendar getDayStart(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Moves the calendar to the end of its day: 00:00:00.000 of the next day. */
    public static void setDayEnd(Calendar day) {
        Calendar start = getDayStart(day);
        start.add(Calendar.DAY_OF_MONTH, 1);
        day.setTimeInMillis(start.getTimeInMillis());
    }
}
