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

    // ---- play screen: version, features, lamp (XmPlayMedia holds the state)
    @Override
    public void xmGetCameraVersion(com.xmcamera.core.sysInterface.OnXmListener<String> listener) {
        sdk.playMedia.getCameraVersion(cameraId, listener);
    }

    @Override
    public boolean xmIsValidVersionFeature(com.xmcamera.core.model.XmVersionFeature feature, String version) {
        return sdk.playMedia.isValidVersionFeature(cameraId, feature, version);
    }

    @Override
    public void xmResetCacheState(com.xmcamera.core.model.XmInfoCacheState state) {
        sdk.playMedia.resetCache(cameraId);
    }

    @Override
    public void xmGetBrightness(com.xmcamera.core.sysInterface.OnXmListener<com.xmcamera.core.model.XmLedBright> listener) {
        sdk.playMedia.getBrightness(cameraId, listener);
    }

    @Override
    public void xmGetLmParam(com.xmcamera.core.sysInterface.OnXmListener<com.xmcamera.core.model.XmLedBright> listener) {
        sdk.playMedia.getBrightness(cameraId, listener);
    }

    @Override
    public void xmSetBrightness(int value, com.xmcamera.core.sysInterface.OnXmSimpleListener listener) {
        sdk.playMedia.setBrightness(cameraId, value, listener);
    }

    @Override
    public void xmSetLmParam(com.xmcamera.core.model.XmLedBright bright, com.xmcamera.core.sysInterface.OnXmSimpleListener listener) {
        sdk.playMedia.setBrightness(cameraId, bright.getValues()[0], listener);
    }
}
