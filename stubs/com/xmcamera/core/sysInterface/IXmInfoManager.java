// Stand-in for the camera SDK's per-device information manager (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmInfoManager {

    // --- play screen: version, features, lamp ---
    void xmGetCameraVersion(OnXmListener<String> listener);

    boolean xmIsValidVersionFeature(com.xmcamera.core.model.XmVersionFeature feature, String version);

    void xmResetCacheState(com.xmcamera.core.model.XmInfoCacheState state);

    void xmGetBrightness(OnXmListener<com.xmcamera.core.model.XmLedBright> listener);

    void xmGetLmParam(OnXmListener<com.xmcamera.core.model.XmLedBright> listener);

    void xmSetBrightness(int value, OnXmSimpleListener listener);

    void xmSetLmParam(com.xmcamera.core.model.XmLedBright bright, OnXmSimpleListener listener);
}
