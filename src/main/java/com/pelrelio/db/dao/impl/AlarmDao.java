package com.pelrelio.db.dao.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;

public class AlarmDao implements IAlarmDao {
    private final SQLiteDatabase db;

    public AlarmDao(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void insert(DbXmAlarm alarm) {
        ContentValues values = new ContentValues();
        values.put("client_id", alarm.getClientId());
        values.put("camera_id", alarm.getCameraId());
        values.put("device_id", alarm.getDeviceId());
        values.put("record_id", alarm.getRecordId());
        values.put("alarm_type", alarm.getAlarmType());
        values.put("alarm_code", alarm.getAlarmCode());
        values.put("alarm_mode", alarm.getAlarmMode());
        values.put("ccid", alarm.getCcid());
        values.put("tf_state", alarm.getTfState());
        values.put("begin_time", alarm.getBeginTime());
        values.put("end_time", alarm.getEndTime());
        alarm.setId(db.insert("alarm", null, values));
    }
}
