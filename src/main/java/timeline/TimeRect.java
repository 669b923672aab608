/*
 * Holds a span of two Time values and tests instants and ranges against it in epoch milliseconds.
 */
package timeline;

import android.text.format.Time;

/**
 * One span on the ruler: a recording or an alarm.
 */
public class TimeRect {
    public Time startTime;
    public Time endTime;

    public TimeRect(Time startTime, Time endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Half-open: a span 1000..2000 contains 1000 but not 2000.
     */
    boolean contains(long ms) {
        return startTime.toMillis(false) <= ms && ms < endTime.toMillis(false);
    }

    boolean overlaps(long begin, long end) {
        return startTime.toMillis(false) < end && endTime.toMillis(false) > begin;
    }
}
