// Stand-in for the camera SDK's cloud file player (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmFilePlayCtrl {
    void setCurCameraId(int cameraId);

    boolean isCloudFileplaying();

    boolean isPlayAudioOpen();

    void openPlayAudio();

    void closePlayAudio();

    boolean isRecording();

    // --- play area: cloud file play and its listeners ---

    int playCloudFile(com.xmcamera.core.view.decoderView.IXmGlView view, com.xmcamera.core.model.XmCloudFileInfo info);

    boolean stopCloudFile(int playId);

    void registerFileReadListener(OnXmFileReadListener l);

    void unregisterFileReadListener(OnXmFileReadListener l);

    void registerOnCloudFileDownListener(OnCloudFileDownLoadListener l);

    void unregisterOnCloudFileDownListener();
}
