package timeline;

/**
 * The centre settled inside a recording.
 */
public interface OnTimeRectSelectedListener {
    void onTimeRectSelected(TimeRect rect, long centerMillis);
}
