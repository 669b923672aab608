// Stand-in for the camera SDK's live-view controller (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.XmStreamMode;
import com.xmcamera.core.view.decoderView.IXmGlView;

public interface IXmRealplayCameraCtrl {
    boolean isPlaying();

    boolean isPlayAudioOpen();

    void openPlayAudio();

    void closePlayAudio();

    boolean isRecording();

    XmStreamMode getStreamMode();

    void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener);

    void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener);

    // --- called by the play screen (V2DevicePlayActivity) ---
    void xmStart(IXmGlView view, int cameraId, OnXmSimpleListener listener);

    void xmStop();

    void xmCapture(String path, OnXmSimpleListener listener);

    void xmStartRecord(String path, OnXmSimpleListener listener);

    void xmStopRecord(OnXmSimpleListener listener);

    void xmSwitchStream(XmStreamMode mode, OnXmSimpleListener listener);
}
