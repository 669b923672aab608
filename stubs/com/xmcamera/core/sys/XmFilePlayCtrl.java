// Stand-in for the camera SDK's cloud file player (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.sysInterface.IXmFilePlayCtrl;

/** Cloud file playback: the camera it serves, its play and sound state. */
class XmFilePlayCtrl extends XmPlayState implements IXmFilePlayCtrl {
    int cameraId = -1;

    @Override
    public synchronized void setCurCameraId(int id) {
        cameraId = id;
    }

    @Override
    public synchronized boolean isCloudFileplaying() {
        return playing;
    }

    // --- play area: cloud file play and its listeners ---

    private int lastPlayId;
    private int playId;
    com.xmcamera.core.model.XmCloudFileInfo playingInfo;
    private com.xmcamera.core.sysInterface.OnXmFileReadListener readListener;
    private com.xmcamera.core.sysInterface.OnCloudFileDownLoadListener downListener;

    /**
     * Plays the files of the request (it needs a credential and files): shows "Cloud <first file's start>" in the
     * view; answers the play id, or -1.
     */
    @Override
    public synchronized int playCloudFile(com.xmcamera.core.view.decoderView.IXmGlView view,
            com.xmcamera.core.model.XmCloudFileInfo info) {
        if (info == null || info.getmCredentialInfo() == null || info.getXmRemoteFiles() == null
                || info.getXmRemoteFiles().isEmpty() || info.getCameraId() != cameraId) {
            return -1;
        }
        playing = true;
        playingInfo = info;
        playId = ++lastPlayId;
        if (view != null) {
            view.onShow("Cloud " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    .format(new java.util.Date(info.getXmRemoteFiles().get(0).getStartTimeLong())));
        }
        final com.xmcamera.core.sysInterface.OnCloudFileDownLoadListener l = downListener;
        if (l != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onNextFileDownLoadSuc();
                }
            });
        }
        return playId;
    }

    @Override
    public synchronized boolean stopCloudFile(int id) {
        if (!playing || id != playId) {
            return false;
        }
        playing = false;
        playingInfo = null;
        audioOpen = false;
        return true;
    }

    @Override
    public synchronized void registerFileReadListener(com.xmcamera.core.sysInterface.OnXmFileReadListener l) {
        readListener = l;
    }

    @Override
    public synchronized void unregisterFileReadListener(com.xmcamera.core.sysInterface.OnXmFileReadListener l) {
        if (readListener == l) {
            readListener = null;
        }
    }

    @Override
    public synchronized void registerOnCloudFileDownListener(com.xmcamera.core.sysInterface.OnCloudFileDownLoadListener l) {
        downListener = l;
    }

    @Override
    public synchronized void unregisterOnCloudFileDownListener() {
        downListener = null;
    }
}
