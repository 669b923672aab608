// Stand-in for the camera SDK's cloud credential model (not served by any registry).
package com.xmcamera.core.model;

/** A credential for one camera's cloud storage, valid until the order ends. */
public class XmCloudCredentialInfo {
    private final int cameraId;
    private final long expireTime;

    public XmCloudCredentialInfo(int cameraId, long expireTime) {
        this.cameraId = cameraId;
        this.expireTime = expireTime;
    }

    public int getCameraId() {
        return cameraId;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
