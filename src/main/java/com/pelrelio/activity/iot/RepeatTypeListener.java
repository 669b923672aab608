package com.pelrelio.activity.iot;

/**
 * The host of the repeat pickers; every choice arrives as a week-day mask (bit 0 Monday .. bit 5
 * Saturday, bit 6 Sunday).
 */
public interface RepeatTypeListener {
    void onRepeatChanged(int repeat);

    /** A preset row of RepeatTypeListDialogFragment. */
    default void onTypeSelected(int type) {
        onRepeatChanged(type);
    }

    /** OK in CustomDayListDialogFragment. */
    default void onWeekDaysSelected(int weekDays) {
        onRepeatChanged(weekDays);
    }
}
