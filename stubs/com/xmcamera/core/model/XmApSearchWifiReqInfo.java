// Stand-in for the camera SDK's "camera, search Wi-Fi" request model (not served by any registry).
package com.xmcamera.core.model;

public class XmApSearchWifiReqInfo {
    private int userId;
    private int reqNum;
    private int fromIdx;
    private int bindIpInt;
    private int bindPort;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setReqNum(int reqNum) {
        this.reqNum = reqNum;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }

    public void setBindIpInt(int bindIpInt) {
        this.bindIpInt = bindIpInt;
    }

    public void setBindPort(int bindPort) {
        this.bindPort = bindPort;
    }

    public int getUserId() {
        return userId;
    }

    public int getReqNum() {
        return reqNum;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public int getBindIpInt() {
        return bindIpInt;
    }

    public int getBindPort() {
        return bindPort;
    }
}
