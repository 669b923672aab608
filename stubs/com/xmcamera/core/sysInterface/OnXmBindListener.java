// Stand-in for the camera SDK's bind listener (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;

public interface OnXmBindListener {
    void addedSuccess(XmDevice device);

    void addErr(String uuid, XmErrInfo errInfo);

    void addedBySelf(String uuid, String account);

    void addedByOther(String uuid, String account);

    void onDevConnectMgrErr(String uuid);
}
