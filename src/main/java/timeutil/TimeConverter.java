package timeutil;

/**
 * Schedule times: minutes since midnight.
 */
public class TimeConverter {

    // ---- schedules (issue 10)

    /** {hour, minute} of a minute of the day. */
    public static int[] fromMinutes(int minutes) {
        return new int[]{minutes / 60, minutes % 60};
    }
}
