// Stand-in for the camera SDK's cloud file player (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmFilePlayCtrl {
    void setCurCameraId(int cameraId);

    boolean isCloudFileplaying();

    boolean isPlayAudioOpen();

    void openPlayAudio();

    void closePlayAudio();

    boolean isRecording();
}
