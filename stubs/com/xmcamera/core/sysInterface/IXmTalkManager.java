// Stand-in for the camera SDK's talk (intercom) manager (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmTalkManager {
    enum TalkState {
        Closed, Opening, Opened, Closing
    }

    TalkState getCurState();

    void xmBeginTalk(OnXmBeginTalkListener listener, OnXmTalkVolumListener volumListener);

    void xmEndTalk(OnXmEndTalkListener listener);
}
