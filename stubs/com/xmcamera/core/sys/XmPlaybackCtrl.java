// Stand-in for the camera SDK's TF-card playback controller (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.sysInterface.IXmPlaybackCameraCtrl;

/** TF-card playback: its play and sound state. */
class XmPlaybackCtrl implements IXmPlaybackCameraCtrl {
    boolean playing;
    boolean audioOpen;
    boolean recording;

    @Override
    public synchronized boolean isPlaying() {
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
