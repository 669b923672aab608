package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.sysInterface.IXmSystem;

/**
 * Stand-in for the camera SDK's entry point (not served by any registry): one in-memory instance.
 */
public class XmSdkManager implements IXmSystem {

    private static final XmSdkManager INSTANCE = new XmSdkManager();

    private XmAccount curAccount;

    public static XmSdkManager getInstance() {
        return INSTANCE;
    }

    @Override
    public XmAccount xmGetCurAccount() {
        return curAccount;
    }

    /**
     * Seeding call for tests and runs (no app code calls it): makes account the signed-in one.
     */
    public void seedCurAccount(XmAccount account) {
        curAccount = account;
    }
}
