// Stand-in for the camera SDK's remote (TF-card) recording model (not served by any registry).
package com.xmcamera.core.model;

/** One recording on a camera's TF card; times in epoch seconds. */
public class XmRemoteFile {
    private final long mBeginTime;
    private final long mEndTime;
    private final int mAlarmType;

    public XmRemoteFile(long beginTime, long endTime, int alarmType) {
        mBeginTime = beginTime;
        mEndTime = endTime;
        mAlarmType = alarmType;
    }

    public long getmBeginTime() {
        return mBeginTime;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public int getmAlarmType() {
        return mAlarmType;
    }
}
