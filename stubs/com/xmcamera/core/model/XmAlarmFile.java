// Stand-in for the camera SDK's TF-card index entry model (not served by any registry).
package com.xmcamera.core.model;

/** One entry of a camera's TF-card index file; times in epoch seconds. */
public class XmAlarmFile {
    private long startTime;
    private long endTime;
    private int alarm_type;

    public XmAlarmFile() {
    }

    public XmAlarmFile(long startTime, long endTime, int alarmType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.alarm_type = alarmType;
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

    public int getAlarm_type() {
        return alarm_type;
    }
}
