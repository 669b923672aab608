/*
 * Carries one row of the alarm table between AlarmDao and its callers, with one getter and setter
 * pair per column.
 */
package com.pelrelio.db.model;

import java.io.Serializable;

/**
 * One stored alarm (table alarm). Times are seconds. It travels as a broadcast extra, so it is
 * Serializable.
 */
public class DbXmAlarm implements Serializable {
    /**
     * Row id assigned by AlarmDao.insert; it stays 0 until then and is the value AlarmDao.remove
     * deletes by.
     */
    private long id;
    private int alarmCode;
    private int alarmMode;
    private int alarmType;
    /**
     * Stored as begin_time; the range queries filter and sort on it, and XmIndexAlarmFile takes
     * the current zone offset off it when converting it to epoch milliseconds.
     */
    private long beginTime;
    private long endTime;
    private int cameraId;
    private String ccid;
    /**
     * Stored as client_id, the account that DbManager.removeByDeviceId and the AlarmDao queries
     * match against.
     */
    private int clientId;
    private String deviceId;
    /**
     * Kept as text, not a number, both here and in the table.
     */
    private String recordId;
    private int tfState;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getAlarmCode() { return alarmCode; }
    public void setAlarmCode(int alarmCode) { this.alarmCode = alarmCode; }
    public int getAlarmMode() { return alarmMode; }
    public void setAlarmMode(int alarmMode) { this.alarmMode = alarmMode; }
    public int getAlarmType() { return alarmType; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public long getBeginTime() { return beginTime; }
    public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public int getCameraId() { return cameraId; }
    public void setCameraId(int cameraId) { this.cameraId = cameraId; }
    public String getCcid() { return ccid; }
    public void setCcid(String ccid) { this.ccid = ccid; }
    public int getClientId() { return clientId; }
    public void setClientId(int clientId) { this.clientId = clientId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }
    public int getTfState() { return tfState; }
    public void setTfState(int tfState) { this.tfState = tfState; }
}
