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

    // play area: the timeline's names for the times, and the file's path in the cloud
    public long getBegintime() {
        return startTime;
    }

    public long getEndtime() {
        return endTime;
    }

    /** "<yyyy-MM-dd>/<yyyyMMddHHmmss>.h264" of the recording's start (local time). */
    public String getCloudFilePath() {
        java.util.Date d = new java.util.Date(startTime * 1000L);
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(d) + "/"
                + new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(d) + ".h264";
    }
}
