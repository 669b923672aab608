// Stand-in for the camera SDK's alarm model (not served by any registry).
package com.xmcamera.core.model;

/** One alarm as the SDK delivers it; times are in seconds. */
public class XmAlarm {
    private int mAlarmType;
    private int mCameraId;
    private int mAlarmCode;
    private int mAlarmMode;
    private long mBeginTime;
    private long mEndTime;
    private String mCcid;
    private int mClientId;
    private String mDeviceId;
    private String mRecordId;
    private int mTfState;

    public XmAlarm() {
    }

    public int getmAlarmType() {
        return mAlarmType;
    }

    public void setmAlarmType(int value) {
        this.mAlarmType = value;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int value) {
        this.mCameraId = value;
    }

    public int getmAlarmCode() {
        return mAlarmCode;
    }

    public void setmAlarmCode(int value) {
        this.mAlarmCode = value;
    }

    public int getmAlarmMode() {
        return mAlarmMode;
    }

    public void setmAlarmMode(int value) {
        this.mAlarmMode = value;
    }

    public long getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(long value) {
        this.mBeginTime = value;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(long value) {
        this.mEndTime = value;
    }

    public String getmCcid() {
        return mCcid;
    }

    public void setmCcid(String value) {
        this.mCcid = value;
    }

    public int getmClientId() {
        return mClientId;
    }

    public void setmClientId(int value) {
        this.mClientId = value;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String value) {
        this.mDeviceId = value;
    }

    public String getmRecordId() {
        return mRecordId;
    }

    public void setmRecordId(String value) {
        this.mRecordId = value;
    }

    public int getmTfState() {
        return mTfState;
    }

    public void setmTfState(int value) {
        this.mTfState = value;
    }
}
