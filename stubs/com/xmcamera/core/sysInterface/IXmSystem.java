package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.XmAccount;

/**
 * Stand-in for the camera SDK's system interface (not served by any registry). Members the app
 * calls only.
 */
public interface IXmSystem {

    /**
     * The signed-in account, or null when nobody is signed in.
     */
    XmAccount xmGetCurAccount();
}
