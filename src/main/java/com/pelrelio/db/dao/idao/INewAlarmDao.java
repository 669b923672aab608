/*
 * Stores pending call alarms and looks them up by record id.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmNewAlarm;

import java.util.List;

public interface INewAlarmDao {
    void insert(DbXmNewAlarm alarm);

    List<DbXmNewAlarm> queryByRecord(String recordId);
}
