// Stand-in for the camera SDK's playback-finished event model (not served by any registry).
package com.xmcamera.core.model;

/** A TF-card playback of a camera reached the end of its file. */
public class XmRemotePlayOver {
    private final int mCameraId;

    public XmRemotePlayOver(int cameraId) {
        mCameraId = cameraId;
    }

    public int getmCameraId() {
        return mCameraId;
    }
}
