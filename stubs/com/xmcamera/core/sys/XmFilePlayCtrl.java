// Stand-in for the camera SDK's cloud file player (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.sysInterface.IXmFilePlayCtrl;

/** Cloud file playback: the camera it serves, its play and sound state. */
class XmFilePlayCtrl implements IXmFilePlayCtrl {
    int cameraId = -1;
    boolean playing;
    boolean audioOpen;
    boolean recording;

    @Override
    public synchronized void setCurCameraId(int id) {
        cameraId = id;
    }

    @Override
    public synchronized boolean isCloudFileplaying() {
        return playing;
    }

    @Override
    public synchronized boolean isPlayAudioOpen() {
        return audioOpen;
    }

    @Override
    public synchronized void openPlayAudio() {
        audioOpen = playing;
    }

    @Override
    public synchronized void closePlayAudio() {
        audioOpen = false;
    }

    @Override
    public synchronized boolean isRecording() {
        return recording;
    }
}
