package p8;

import java.util.Calendar;

/**
 * Host of a date picker: gets the picker's type and the day chosen.
 */
public interface DatePickListener {
    void onDatePicked(int pickType, Calendar day);
}
