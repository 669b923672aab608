/*
 * Reads and writes rows of the alarm table on a database handed in by DbManager, mapping each row
 * to a DbXmAlarm field by field. Inserts give the object its row id, which remove later uses to
 * delete exactly that row. The two range reads filter by account, camera and inclusive begin-time
 * bounds.
 */
package com.pelrelio.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;

import java.util.ArrayList;
import java.util.List;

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
        // The new row id, or -1 when SQLite rejects the insert, is written back onto the object.
        alarm.setId(db.insert("alarm", null, values));
    }

    // alarm tab: read side
    @Override
    public long queryLatestTimeByCameraId(int userId, int cameraId, long startSec, long endSec) {
        // BETWEEN includes both ends, so startSec 100 and endSec 200 match begin times of exactly
        // 100 and exactly 200.
        try (Cursor c = db.rawQuery("SELECT MAX(begin_time) FROM alarm WHERE client_id = ? AND camera_id = ?"
                        + " AND begin_time BETWEEN ? AND ?", new String[]{String.valueOf(userId),
                String.valueOf(cameraId), String.valueOf(startSec), String.valueOf(endSec)})) {
            // MAX over no matching rows still yields one row, holding NULL, which is turned into 0
            // here.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        }
    }

    @Override
    public List<DbXmAlarm> query(int userId, int cameraId, long startSec, long endSec) {
        List<DbXmAlarm> list = new ArrayList<>();
        // Ordering by begin_time then id keeps alarms with equal begin times in insertion order,
        // since AUTOINCREMENT ids only rise.
        try (Cursor c = db.query("alarm", null, "client_id = ? AND camera_id = ? AND begin_time BETWEEN ? AND ?",
                new String[]{String.valueOf(userId), String.valueOf(cameraId), String.valueOf(startSec),
                        String.valueOf(endSec)}, null, null, "begin_time, id")) {
            while (c.moveToNext()) {
                DbXmAlarm alarm = new DbXmAlarm();
                // Columns are looked up by name, so the table's column order does not matter; a
                // missing column throws instead of returning a wrong value.
                alarm.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                alarm.setClientId(c.getInt(c.getColumnIndexOrThrow("client_id")));
                alarm.setCameraId(c.getInt(c.getColumnIndexOrThrow("camera_id")));
                alarm.setDeviceId(c.getString(c.getColumnIndexOrThrow("device_id")));
                alarm.setRecordId(c.getString(c.getColumnIndexOrThrow("record_id")));
                alarm.setAlarmType(c.getInt(c.getColumnIndexOrThrow("alarm_type")));
                alarm.setAlarmCode(c.getInt(c.getColumnIndexOrThrow("alarm_code")));
                alarm.setAlarmMode(c.getInt(c.getColumnIndexOrThrow("alarm_mode")));
                alarm.setCcid(c.getString(c.getColumnIndexOrThrow("ccid")));
                alarm.setTfState(c.getInt(c.getColumnIndexOrThrow("tf_state")));
                alarm.setBeginTime(c.getLong(c.getColumnIndexOrThrow("begin_time")));
                alarm.setEndTime(c.getLong(c.getColumnIndexOrThrow("end_time")));
                list.add(alarm);
            }
        }
        return list;
    }

    @Override
    public void remove(List<DbXmAlarm> alarms) {
        for (DbXmAlarm alarm : alarms) {
            // Each alarm gets its own delete, matched by id only; an object whose id matches no
            // row removes nothing.
            db.delete("alarm", "id = ?", new String[]{String.valueOf(alarm.getId())});
        }
    }
}
