// Stand-in for the camera SDK's result listener (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.XmErrInfo;

public interface OnXmListener<T> {
    void onSuc(T result);

    void onErr(XmErrInfo info);
}
