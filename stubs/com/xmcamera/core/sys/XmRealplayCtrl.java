// Stand-in for the camera SDK's live-view controller (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmStreamMode;
import com.xmcamera.core.sysInterface.IXmRealplayCameraCtrl;
import com.xmcamera.core.sysInterface.OnStreamModeChangeListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;
import com.xmcamera.core.view.decoderView.IXmGlView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Live view of one camera at a time: it tells the surface what it shows; snapshot and recording write files. */
class XmRealplayCtrl extends XmPlayState implements IXmRealplayCameraCtrl {
    private final XmPlayMedia media;
    private final List<OnStreamModeChangeListener> modeListeners = new CopyOnWriteArrayList<>();
    private int cameraId = -1;
    private String recordPath;
    private IXmGlView view;

    XmRealplayCtrl(XmPlayMedia media) {
        this.media = media;
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    @Override
    public synchronized XmStreamMode getStreamMode() {
        XmPlayMedia.Camera c = cameraId < 0 ? null : media.camera(cameraId);
        return c == null ? XmStreamMode.ModeHd : c.stream;
    }

    @Override
    public void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener) {
        if (listener != null && !modeListeners.contains(listener)) {
            modeListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener) {
        modeListeners.remove(listener);
    }

    private String showing() {
        return "live camera " + cameraId + " " + getStreamMode();
    }

    @Override
    public void xmStart(IXmGlView glView, int id, OnXmSimpleListener listener) {
        long code = media.checkOnline(id);
        if (code != 0) {
            media.err(listener, code);
            return;
        }
        synchronized (this) {
            cameraId = id;
            playing = true;
            audioOpen = false;
            view = glView;
        }
        if (glView != null) {
            glView.onShow(showing());
        }
        media.ok(listener);
    }

    @Override
    public void xmStop() {
        IXmGlView v;
        synchronized (this) {
            if (recording) {
                stopRecordLocked();
            }
            playing = false;
            audioOpen = false;
            v = view;
            view = null;
        }
        if (v != null) {
            v.onShow(null);
        }
    }

    @Override
    public void xmCapture(String path, OnXmSimpleListener listener) {
        if (!isPlaying()) {
            media.err(listener, XmPlayMedia.ERR_NOT_PLAYING);
            return;
        }
        try {
            XmPlayMedia.writeSnapshot(path);
        } catch (IOException e) {
            media.err(listener, XmPlayMedia.ERR_IO);
            return;
        }
        media.ok(listener);
    }

    @Override
    public void xmStartRecord(String path, OnXmSimpleListener listener) {
        synchronized (this) {
            if (!playing || recording) {
                media.err(listener, XmPlayMedia.ERR_NOT_PLAYING);
                return;
            }
            recording = true;
            recordPath = path;
        }
        media.ok(listener);
    }

    @Override
    public void xmStopRecord(OnXmSimpleListener listener) {
        boolean ok;
        synchronized (this) {
            ok = recording && stopRecordLocked();
        }
        if (ok) {
            media.ok(listener);
        } else {
            media.err(listener, XmPlayMedia.ERR_IO);
        }
    }

    private boolean stopRecordLocked() {
        recording = false;
        try {
            // Unlike the SDK's recorder, which saves the live stream as video, this stub writes a
            // file only when recording stops, and the file holds just the text from showing(): the
            // camera id and stream mode, such as "live camera 7 ModeHd".
            XmPlayMedia.writeRecording(recordPath, showing());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void xmSwitchStream(final XmStreamMode mode, OnXmSimpleListener listener) {
        IXmGlView v;
        synchronized (this) {
            if (!playing) {
                media.err(listener, XmPlayMedia.ERR_NOT_PLAYING);
                return;
            }
            media.camera(cameraId).stream = mode;
            v = view;
        }
        if (v != null) {
            v.onShow(showing());
        }
        media.post(new Runnable() {
            @Override
            public void run() {
                for (OnStreamModeChangeListener l : modeListeners) {
                    l.onStreamModeChange(mode);
                }
            }
        });
        media.ok(listener);
    }
}
