// Stand-in for the camera SDK's result listener without a value (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.XmErrInfo;

public interface OnXmSimpleListener {
    void onSuc();

    void onErr(XmErrInfo info);
}
