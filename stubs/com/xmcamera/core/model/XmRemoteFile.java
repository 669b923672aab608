// Stand-in for the camera SDK's remote (TF-card) recording model (not served by any registry).
package com.xmcamera.core.model;

import android.text.format.Time;

/** One recording on a camera's TF card; times in epoch seconds. */
public class XmRemoteFile {
    private long mBeginTime;
    private long mEndTime;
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

    // play area: the timeline's view of a file (Time and epoch-ms accessors, name, path, size)
    private String fileName;
    private String filePath;
    private int fileSize;

    public XmRemoteFile() {
        this(0, 0, 0);
    }

    /** A copy of a file that starts at another time; the long times stay those of the original. */
    public XmRemoteFile(String fileName, String filePath, Time start, Time end, long startMs, long endMs, int fileSize) {
        this(startMs / 1000L, endMs / 1000L, 0);
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.start = start;
        this.end = end;
    }

    private Time start;
    private Time end;

    public Time getStartTime() {
        if (start == null) {
            start = new Time();
            start.set(mBeginTime * 1000L);
        }
        return start;
    }

    public void setStartTime(Time t) {
        start = t;
        mBeginTime = t.toMillis(false) / 1000L;
    }

    public Time getEndTime() {
        if (end == null) {
            end = new Time();
            end.set(mEndTime * 1000L);
        }
        return end;
    }

    public void setEndTime(Time t) {
        end = t;
        mEndTime = t.toMillis(false) / 1000L;
    }

    public long getStartTimeLong() {
        return mBeginTime * 1000L;
    }

    public void setStartTimeLong(long ms) {
        mBeginTime = ms / 1000L;
    }

    public long getEndTimeLong() {
        return mEndTime * 1000L;
    }

    public void setEndTimeLong(long ms) {
        mEndTime = ms / 1000L;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
