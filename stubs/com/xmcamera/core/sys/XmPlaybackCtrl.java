// Stand-in for the camera SDK's TF-card playback controller (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.sysInterface.IXmPlaybackCameraCtrl;

/** TF-card playback: its play and sound state. */
class XmPlaybackCtrl extends XmPlayState implements IXmPlaybackCameraCtrl {

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    // play area: the play screen's TF-card playback
    private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
    private Runnable playOver;

    /**
     * Shows "Playback <time>" in the view and, when the rest of the file has played (in real time), tells the
     * system event distributor that the playback is over.
     */
    @Override
    public void xmPlayFile(com.xmcamera.core.view.decoderView.IXmGlView glView, final int cameraId,
            com.xmcamera.core.model.XmRemoteFile file, int percent, final com.xmcamera.core.sysInterface.OnXmSimpleListener listener) {
        final XmSdkManager sdk = XmSdkManager.getInstance();
        com.xmcamera.core.model.XmDevice dev = sdk.xmFindDevice(cameraId);
        if (dev == null || !dev.isOnline() || file == null) {
            XmSdkManager.answerSimple(listener, dev == null || file == null ? XmSdkManager.ERR_REC_NO_DEVICE
                    : XmSdkManager.ERR_REC_OFFLINE);
            return;
        }
        long length = file.getEndTimeLong() - file.getStartTimeLong();
        long from = file.getStartTimeLong() + length * percent / 100;
        synchronized (this) {
            playing = true;
            if (playOver != null) {
                main.removeCallbacks(playOver);
            }
            playOver = new Runnable() {
                @Override
                public void run() {
                    synchronized (XmPlaybackCtrl.this) {
                        playing = false;
                        audioOpen = false;
                    }
                    sdk.xmGetSysEventDistributor().firePlaybackComplete(new com.xmcamera.core.model.XmRemotePlayOver(cameraId));
                }
            };
            main.postDelayed(playOver, file.getEndTimeLong() - from);
        }
        if (glView != null) {
            glView.onShow("Playback " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    .format(new java.util.Date(from)));
        }
        XmSdkManager.answerSimple(listener, 0);
    }

    @Override
    public synchronized void xmStop() {
        playing = false;
        audioOpen = false;
        recording = false;
        if (playOver != null) {
            main.removeCallbacks(playOver);
            playOver = null;
        }
    }
}
