// Stand-in for the camera SDK's TF-card playback controller (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmPlaybackCameraCtrl {
    boolean isPlaying();

    boolean isPlayAudioOpen();

    void openPlayAudio();

    void closePlayAudio();

    boolean isRecording();
}
