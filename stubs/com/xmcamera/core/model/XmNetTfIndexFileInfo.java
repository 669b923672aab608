// Stand-in for the camera SDK's TF-card index packet event model (not served by any registry).
package com.xmcamera.core.model;

/** One packet of a TF-card index file the camera sends after a search; the file is at fileIndexPath. */
public class XmNetTfIndexFileInfo {
    private final int device_id;
    private final int user_id;
    private final long dayTime;
    private final String fileIndexPath;
    private final int currentPacketNum;
    private final int totalPacketNum;

    public XmNetTfIndexFileInfo(int deviceId, int userId, long dayTime, String fileIndexPath, int currentPacketNum,
            int totalPacketNum) {
        this.device_id = deviceId;
        this.user_id = userId;
        this.dayTime = dayTime;
        this.fileIndexPath = fileIndexPath;
        this.currentPacketNum = currentPacketNum;
        this.totalPacketNum = totalPacketNum;
    }

    public int getDevice_id() {
        return device_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public long getDayTime() {
        return dayTime;
    }

    public String getFileIndexPath() {
        return fileIndexPath;
    }

    public int getCurrentPacketNum() {
        return currentPacketNum;
    }

    public int getTotalPacketNum() {
        return totalPacketNum;
    }
}
