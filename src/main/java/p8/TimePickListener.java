package p8;

/**
 * Host of a time picker: gets the picker's type and the time chosen.
 */
public interface TimePickListener {
    void onTimePicked(int pickType, int time);
}
