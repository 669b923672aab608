package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAlarm;

public interface IAlarmDao {
    void insert(DbXmAlarm alarm);
}
