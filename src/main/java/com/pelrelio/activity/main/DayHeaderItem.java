package com.pelrelio.activity.main;

import listitem.ListItem;

/**
 * The header of one album day: the day ("yyyy-MM-dd") and the time of its last capture.
 */
public class DayHeaderItem implements ListItem {
    private final String day;
    final String lastTimeLabel;

    public DayHeaderItem(String day, String lastTimeLabel) {
        this.day = day;
        this.lastTimeLabel = lastTimeLabel;
    }

    public String getDay() {
        return day;
    }
}
