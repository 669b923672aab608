// Stand-in for the camera SDK's talk-end listener (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.XmErrInfo;

public interface OnXmEndTalkListener {
    void onAlreadyClosed();

    void onCloseTalkErr(XmErrInfo errInfo);

    void onSuc();

    void onTalkClosing();
}
