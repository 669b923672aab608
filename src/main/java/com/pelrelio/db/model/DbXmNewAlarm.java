/*
 * Carries one row of the new_alarm table between NewAlarmDao and its callers.
 */
package com.pelrelio.db.model;

/**
 * A call alarm (type 40) waiting to be shown, one per record id (table new_alarm).
 */
public class DbXmNewAlarm {
    /**
     * Row id written by NewAlarmDao.insert; it stays 0 until the object is stored.
     */
    private long id;
    /**
     * Kept in user_id, the column that DbManager.removeByDeviceId matches to the account.
     */
    private int userId;
    private int cameraId;
    private long beginTime;
    private long endTime;
    /**
     * The key that NewAlarmDao.queryByRecord looks rows up by.
     */
    private String recordId;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getCameraId() { return cameraId; }
    public void setCameraId(int cameraId) { this.cameraId = cameraId; }
    public long getBeginTime() { return beginTime; }
    public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }
}
