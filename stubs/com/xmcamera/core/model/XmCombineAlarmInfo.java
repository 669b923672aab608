// Stand-in for the camera SDK's combined alarm setting (not served by any registry).
package com.xmcamera.core.model;

/** The combined alarm setting sent to a camera: built from its current alarm state. */
public class XmCombineAlarmInfo {
    private int cameraId;
    private int userId;
    private int combineAlarmLevel;
    private boolean open;
    private boolean pir;

    public XmCombineAlarmInfo(XmAlarmInfo info) {
        if (info != null) {
            combineAlarmLevel = info.level;
            open = info.open;
        }
    }

    public int getCombineAlarmLevel() {
        return combineAlarmLevel;
    }

    public void initCombine(int cameraId, int userId, int level, boolean open, boolean pir) {
        this.cameraId = cameraId;
        this.userId = userId;
        this.combineAlarmLevel = level;
        this.open = open;
        this.pir = pir;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isOpen() {
        return open;
    }
}
