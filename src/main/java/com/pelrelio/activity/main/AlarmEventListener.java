package com.pelrelio.activity.main;

import com.pelrelio.db.model.DbXmAlarm;

/**
 * Told by the host about new alarms: one stored alarm, or (fullRefresh, null) after a bulk change.
 */
public interface AlarmEventListener {
    void onAlarmUpdate(boolean fullRefresh, DbXmAlarm alarm);
}
