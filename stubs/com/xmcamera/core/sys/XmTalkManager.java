// Stand-in for the camera SDK's talk (intercom) manager (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.IXmTalkManager;
import com.xmcamera.core.sysInterface.OnXmBeginTalkListener;
import com.xmcamera.core.sysInterface.OnXmEndTalkListener;
import com.xmcamera.core.sysInterface.OnXmTalkVolumListener;

/** Talk to one camera: opens when the camera is online and nobody else talks on it; reports the microphone level while open. */
public class XmTalkManager implements IXmTalkManager {
    private final XmPlayMedia media;
    private final int cameraId;
    private TalkState state = TalkState.Closed;
    private OnXmTalkVolumListener volumListener;

    XmTalkManager(XmPlayMedia media, int cameraId) {
        this.media = media;
        this.cameraId = cameraId;
    }

    @Override
    public synchronized TalkState getCurState() {
        return state;
    }

    @Override
    public void xmBeginTalk(final OnXmBeginTalkListener listener, OnXmTalkVolumListener volum) {
        final long code = media.checkOnline(cameraId);
        final int outcome;
        synchronized (this) {
            if (state == TalkState.Opened) {
                outcome = 1;
            } else if (code != 0) {
                outcome = 2;
            } else if (media.camera(cameraId).ipcTalking) {
                outcome = 3;
            } else {
                outcome = 0;
                state = TalkState.Opened;
                volumListener = volum;
            }
        }
        media.post(new Runnable() {
            @Override
            public void run() {
                if (outcome == 1) {
                    listener.onAlreadyTalking();
                } else if (outcome == 2) {
                    listener.onOpenTalkErr(new XmErrInfo(XmPlayMedia.ERR_ID_MEDIA, code));
                } else if (outcome == 3) {
                    listener.onIPCIsTalking();
                } else {
                    listener.onSuc();
                }
            }
        });
    }

    @Override
    public void xmEndTalk(final OnXmEndTalkListener listener) {
        final boolean wasOpen;
        synchronized (this) {
            wasOpen = state != TalkState.Closed;
            state = TalkState.Closed;
            volumListener = null;
        }
        media.post(new Runnable() {
            @Override
            public void run() {
                if (wasOpen) {
                    listener.onSuc();
                } else {
                    listener.onAlreadyClosed();
                }
            }
        });
    }

    /** Test/run seeding, no app code calls it: the phone's microphone picks up this level (dB) while talk is open. */
    public void micInput(final int decibels) {
        final OnXmTalkVolumListener l;
        synchronized (this) {
            l = state == TalkState.Opened ? volumListener : null;
        }
        if (l != null) {
            l.onVolumeChange(decibels);
        }
    }
}
