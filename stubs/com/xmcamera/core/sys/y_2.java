// Stand-in for the camera SDK's internal system accessor (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.sysInterface.IXmSystem;

public class y_2 {
    private y_2() {
    }

    public static IXmSystem z0() {
        return XmSdkManager.getInstance();
    }
}
