package com.pelrelio.activity.play;

import com.xmcamera.core.model.XmErrInfo;

/**
 * Talk (intercom) progress, on the main thread.
 */
public interface IntercomListener {
    void onTalkStart();

    void onTalkOpened();

    /**
     * @param errInfo null when the phone has no record permission
     */
    void onTalkError(XmErrInfo errInfo);

    void onTalkStop();

    void onIpcTalking();
}
