/*
 * Inserts pending call alarms into new_alarm and reads back those sharing a record id, oldest row
 * first. It mirrors AlarmDao: insert writes the assigned row id onto the object, and reads rebuild
 * each object column by column from the cursor.
 */
package com.pelrelio.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmNewAlarm;

import java.util.ArrayList;
import java.util.List;

public class NewAlarmDao implements INewAlarmDao {
    private final SQLiteDatabase db;

    public NewAlarmDao(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void insert(DbXmNewAlarm alarm) {
        ContentValues values = new ContentValues();
        values.put("user_id", alarm.getUserId());
        values.put("camera_id", alarm.getCameraId());
        values.put("record_id", alarm.getRecordId());
        values.put("begin_time", alarm.getBeginTime());
        values.put("end_time", alarm.getEndTime());
        // db.insert returns -1 on failure, and that value then becomes the object's id.
        alarm.setId(db.insert("new_alarm", null, values));
    }

    @Override
    public List<DbXmNewAlarm> queryByRecord(String recordId) {
        List<DbXmNewAlarm> list = new ArrayList<>();
        // Several rows may share a record id; ordering by id returns them in the order they were
        // inserted.
        try (Cursor c = db.query("new_alarm", null, "record_id = ?", new String[]{String.valueOf(recordId)},
                null, null, "id")) {
            // A record id with no rows gives an empty list, never null.
            while (c.moveToNext()) {
                DbXmNewAlarm alarm = new DbXmNewAlarm();
                alarm.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                alarm.setUserId(c.getInt(c.getColumnIndexOrThrow("user_id")));
                alarm.setCameraId(c.getInt(c.getColumnIndexOrThrow("camera_id")));
                alarm.setRecordId(c.getString(c.getColumnIndexOrThrow("record_id")));
                alarm.setBeginTime(c.getLong(c.getColumnIndexOrThrow("begin_time")));
                alarm.setEndTime(c.getLong(c.getColumnIndexOrThrow("end_time")));
                list.add(alarm);
            }
        }
        return list;
    }
}
