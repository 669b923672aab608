/*
 * Each message holds a change type (one of the CHANGE_ constants) and a camera id, neither of
 * which changes, plus a Bundle for extra data. The is... methods test the type, so observers need
 * not compare constants themselves.
 */
package monitor;

import android.os.Bundle;

/** What DeviceMonitor tells its observers about one device (or the whole list). */
public class DeviceStateMessage {
    public static final int CHANGE_ADD = 1;
    public static final int CHANGE_DELETE = 2;
    public static final int CHANGE_UPDATE = 3;
    public static final int CHANGE_REFRESH_FAILED = 4;
    public static final int CHANGE_ALARM_SWITCH_STATE = 5;
    public static final int CHANGE_NONE = 6;
    public static final int CHANGE_NAME = 7;
    public static final int CHANGE_CLOUD_REFRESH = 8;
    public static final int CHANGE_DELETE_BY_ID = 9;
    public static final int CHANGE_REFRESH = 10;

    private final int changeType;
    private final int cameraId;
    private final Bundle extras = new Bundle();

    public DeviceStateMessage(int changeType, int cameraId) {
        this.changeType = changeType;
        this.cameraId = cameraId;
        // Every message's Bundle carries the camera id under "deviceId" from the start, so
        // receivers that only read the Bundle still get it.
        extras.putInt("deviceId", cameraId);
    }

    public int getChangeType() {
        return changeType;
    }

    public int getCameraId() {
        return cameraId;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Returns the same Bundle as getExtras, so data put in through either method is seen by both.
     */
    public Bundle getBundle() {
        return extras;
    }

    public boolean isAdd() {
        return changeType == CHANGE_ADD;
    }

    public boolean isDelete() {
        return changeType == CHANGE_DELETE;
    }

    public boolean isDeleteById() {
        return changeType == CHANGE_DELETE_BY_ID;
    }

    public boolean isRefresh() {
        return changeType == CHANGE_REFRESH;
    }

    public boolean isCloudRefresh() {
        return changeType == CHANGE_CLOUD_REFRESH;
    }

    public boolean isRename() {
        return changeType == CHANGE_NAME;
    }

    /**
     * Same test as isRename: both are true only for CHANGE_NAME.
     */
    public boolean isNameChanged() {
        return changeType == CHANGE_NAME;
    }

    @Override
    public String toString() {
        return "DeviceStateMessage{type=" + changeType + ", cameraId=" + cameraId + "}";
    }
}
