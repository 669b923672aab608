package com.pelrelio.model;

import com.pelrelio.R;
import com.pelrelio.db.model.DbXmAlarm;

import java.util.Calendar;

/**
 * One alarm of the alarm tab: an entry of a TF-card (indexType 0) or cloud (indexType 1) index, times in epoch
 * seconds, or a stored database alarm (indexType 3, getDbAlarm() set), times on the database's local-shifted
 * seconds scale.
 */
public class XmIndexAlarmFile {
    private int cameraId;
    private long startTime;
    private long endTime;
    private int indexType;
    private int alarmType;
    private DbXmAlarm dbAlarm;

    public XmIndexAlarmFile() {
    }

    public XmIndexAlarmFile(int cameraId, long startTime, long endTime, int indexType, int alarmType) {
        this.cameraId = cameraId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.indexType = indexType;
        this.alarmType = alarmType;
    }

    public XmIndexAlarmFile(DbXmAlarm alarm) {
        this(alarm.getCameraId(), alarm.getBeginTime(), alarm.getEndTime(), 3, alarm.getAlarmType());
        dbAlarm = alarm;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIndexType() {
        return indexType;
    }

    public DbXmAlarm getDbAlarm() {
        return dbAlarm;
    }

    public int getAlarmTypeWithDb() {
        return dbAlarm != null ? dbAlarm.getAlarmType() : alarmType;
    }

    private static int currentOffset() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
    }

    /** The start in epoch ms; zoneOffset (ms) is taken off database times. */
    public long getCorrectStartTime(int zoneOffset) {
        return startTime * 1000L - (dbAlarm != null ? zoneOffset : 0);
    }

    public long getCorrectStartTime() {
        return getCorrectStartTime(currentOffset());
    }

    public long getCorrectEndTime() {
        return endTime * 1000L - (dbAlarm != null ? currentOffset() : 0);
    }

    /**
     * 1 = not a cloud alarm, 2 = a cloud alarm within todayRange (index seconds), 0 = deletable.
     */
    public int canBeDeleteWithReason(long[] todayRange) {
        if (indexType != 1) {
            return 1;
        }
        if (startTime >= todayRange[0] && startTime <= todayRange[1]) {
            return 2;
        }
        return 0;
    }

    /** The string of an alarm type, or -1 for a type without one. */
    public static int getAlarmTypeDescribe(int alarmType) {
        switch (alarmType) {
            case 3:
            case 101:
                return R.string.alarm_type_normal;
            case 41:
            case 102:
                return R.string.alarm_type_pir;
            case 40:
            case 104:
                return R.string.alarm_type_call;
            default:
                return -1;
        }
    }
}
