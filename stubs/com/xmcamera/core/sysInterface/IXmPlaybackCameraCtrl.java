// Stand-in for the camera SDK's TF-card playback controller (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmPlaybackCameraCtrl {
    boolean isPlaying();

    boolean isPlayAudioOpen();

    void openPlayAudio();

    void closePlayAudio();

    boolean isRecording();
    // play area: the play screen's TF-card playback
    /** Plays a TF-card file of the camera from percent (0-100) of its length into glView. */
    void xmPlayFile(com.xmcamera.core.view.decoderView.IXmGlView glView, int cameraId,
            com.xmcamera.core.model.XmRemoteFile file, int percent, OnXmSimpleListener listener);

    void xmStop();
}
