// Stand-in for the camera SDK's received TF-card index file model (not served by any registry).
package com.xmcamera.core.model;

/** A whole TF-card index file received from a camera, handed to xmParseAllNetTfIndexFile. */
public class XmAllNetTfIndexFile {
    private int device_id;
    private int user_id;
    private long dayTime;
    private String fileIndexPath;

    public void setDevice_id(int deviceId) {
        this.device_id = deviceId;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setUser_id(int userId) {
        this.user_id = userId;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setFileIndexPath(String fileIndexPath) {
        this.fileIndexPath = fileIndexPath;
    }

    public String getFileIndexPath() {
        return fileIndexPath;
    }
}
