// Stand-in for the camera SDK's cloud index entry model (not served by any registry).
package com.xmcamera.core.model;

/** One entry of a cloud index file; times in epoch seconds. */
public class XmCloudInfo {
    private final long startTime;
    private final long endTime;
    private final int alarmType;

    public XmCloudInfo(long startTime, long endTime, int alarmType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.alarmType = alarmType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getAlarmType() {
        return alarmType;
    }
}
