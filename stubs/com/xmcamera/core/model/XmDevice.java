// Stand-in for the camera SDK's device model (not served by any registry).
package com.xmcamera.core.model;

import java.io.Serializable;

/** One camera or lamp of an account, as the SDK's device list gives it. */
public class XmDevice implements Serializable {
    /** Owner types: 0 = the account owns it, 1 = shared with the account, 3 = found on the LAN. */
    public static final int OWNER = 0;
    public static final int SHARED = 1;
    public static final int LAN = 3;

    private final int cameraId;
    private final String uuid;
    private String name;
    private final int devType;
    private final int iotType;
    private final int ownerType;
    private final String serverCode;
    private final String devPara;
    private final String ipcIp;
    private final int ipcTcpPort;
    private final int parentId;
    private final boolean lowPower;
    private final boolean baseStation;
    private boolean online;

    public XmDevice(int cameraId, String uuid, String name, int devType, int iotType, int ownerType,
            String serverCode, String devPara, String ipcIp, int ipcTcpPort, int parentId, boolean lowPower,
            boolean baseStation, boolean online) {
        this.cameraId = cameraId;
        this.uuid = uuid;
        this.name = name;
        this.devType = devType;
        this.iotType = iotType;
        this.ownerType = ownerType;
        this.serverCode = serverCode;
        this.devPara = devPara;
        this.ipcIp = ipcIp;
        this.ipcTcpPort = ipcTcpPort;
        this.parentId = parentId;
        this.lowPower = lowPower;
        this.baseStation = baseStation;
        this.online = online;
    }

    public int getmCameraId() {
        return cameraId;
    }

    public String getmUuid() {
        return uuid;
    }

    public String getmName() {
        return name;
    }

    public void setmName(String name) {
        this.name = name;
    }

    public int getmDevType() {
        return devType;
    }

    public int getmIotType() {
        return iotType;
    }

    public int getmOwnerType() {
        return ownerType;
    }

    public String getmServerCode() {
        return serverCode;
    }

    public String getmDevPara() {
        return devPara;
    }

    public String getmIpcIp() {
        return ipcIp;
    }

    public int getmIpcTcpPort() {
        return ipcTcpPort;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isOwner() {
        return ownerType == OWNER;
    }

    public boolean isShared() {
        return ownerType == SHARED;
    }

    /** Lamps and other IoT devices carry an IoT type above 0. */
    public boolean isIotDevice() {
        return iotType > 0;
    }

    public boolean isLowPowerDevice() {
        return lowPower;
    }

    public boolean isBaseStationDevice() {
        return baseStation;
    }

    /** Whether the device is online in the cloud, as the device list reports it. */
    public boolean isOnline() {
        return online;
    }

    /** The SDK's own state change (a camera comes online or goes offline); the app doesn't call it. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** The device list doesn't carry schedules: the schedule editor reads them (xmSchedule, onlyGet). */
    public XmSchedule getSchedule() {
        return null;
    }
}
