package com.pelrelio.activity.iot;

import android.content.Context;

import com.pelrelio.R;

import java.util.ArrayList;

/**
 * Repeat choices as week-day masks: bit 0 Monday .. bit 5 Saturday, bit 6 Sunday.
 */
public class RepeatTypeData {
    public static final int EVERY_DAY = 0x7F;
    public static final int WEEKDAYS = 0x1F;
    public static final int WEEKEND = 0x60;

    private static final int[] TYPES = {EVERY_DAY, WEEKDAYS, WEEKEND};
    private static final int[] TYPE_LABELS = {R.string.iot_repeat_every_day, R.string.iot_repeat_weekdays,
            R.string.iot_repeat_weekend};
    /** Row order of the custom day list: Sunday first; row i is bit (i + 6) % 7. */
    private static final int[] WEEK_DAYS = {R.string.iot_sunday, R.string.iot_monday, R.string.iot_tuesday,
            R.string.iot_wednesday, R.string.iot_thursday, R.string.iot_friday, R.string.iot_saturday};

    /** Preset labels, then the custom row last. */
    public static ArrayList<Integer> getItems() {
        ArrayList<Integer> items = new ArrayList<>();
        for (int label : TYPE_LABELS) {
            items.add(label);
        }
        items.add(R.string.iot_repeat_custom);
        return items;
    }

    public static int getTypeAt(int pos) {
        return TYPES[pos];
    }

    public static ArrayList<Integer> getWeekDayResIds() {
        ArrayList<Integer> items = new ArrayList<>();
        for (int label : WEEK_DAYS) {
            items.add(label);
        }
        return items;
    }

    /** A preset's name, or the chosen days' short names in row order; empty when no day is set. */
    public static String getLabel(Context ctx, int mask) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == mask) {
                return ctx.getString(TYPE_LABELS[i]);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < WEEK_DAYS.length; i++) {
            if ((mask & (1 << ((i + 6) % 7))) != 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(ctx.getString(WEEK_DAYS[i]));
            }
        }
        return sb.toString();
    }
}
