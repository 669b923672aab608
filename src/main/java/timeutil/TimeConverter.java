package timeutil;

import java.util.Calendar;

/**
 * Schedule times: minutes since midnight. Alarm times: index entries are epoch seconds; database alarms are seconds on the local-shifted scale (epoch
 * seconds plus the zone and DST offset).
 */
public class TimeConverter {

    public static long indexToMillis(long indexTime) {
        return indexTime * 1000L;
    }

    public static long dbToMillis(long dbTime) {
        Calendar now = Calendar.getInstance();
        return dbTime * 1000L - (now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET));
    }

    /** out[0] = the day's start, out[1] = its last second, in index time. */
    public static void fillDayRange(Calendar day, long[] out) {
        Calendar start = CalendarUtils.getDayStart(day);
        out[0] = start.getTimeInMillis() / 1000L;
        CalendarUtils.setDayEnd(start);
        out[1] = start.getTimeInMillis() / 1000L - 1;
    }

    // ---- schedules

    /** {hour, minute} of a minute of the day. */
    public static int[] fromMinutes(int minutes) {
        return new int[]{minutes / 60, minutes % 60};
    }
}
