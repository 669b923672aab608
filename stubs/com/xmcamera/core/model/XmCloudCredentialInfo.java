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
    // play area: what the timeline logs of a credential
    public String getHost() {
        return "127.0.0.1";
    }

    public long getCredential_lose_time() {
        return expireTime;
    }

    public int getDevice_id() {
        return cameraId;
    }

    public int getCloud_provider_id() {
        return 1;
    }

    public long getEffective_video_start_time() {
        return 0;
    }

    public long getEffective_video_end_time() {
        return expireTime;
    }
}
