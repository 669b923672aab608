package com.pelrelio.activity.main;

/**
 * Implemented by a host that wants to hear that the alarm tab deleted alarms.
 */
public interface ActivityListener {
    void onAlarmsChanged();
}
