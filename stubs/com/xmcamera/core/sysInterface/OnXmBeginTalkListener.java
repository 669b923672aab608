// Stand-in for the camera SDK's talk-start listener (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.XmErrInfo;

public interface OnXmBeginTalkListener {
    void onAlreadyTalking();

    void onIPCIsTalking();

    void onNoRecordPermission();

    void onOpenTalkErr(XmErrInfo errInfo);

    void onSuc();
}
