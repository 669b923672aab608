// Stand-in for the camera SDK's per-device information manager (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.sysInterface.IXmInfoManager;

/** The information manager of one device: answers from the device's state in the SDK stand-in. */
public class XmInfoManager implements IXmInfoManager {
    final XmSdkManager sdk;
    final int cameraId;

    XmInfoManager(XmSdkManager sdk, int cameraId) {
        this.sdk = sdk;
        this.cameraId = cameraId;
    }
}
