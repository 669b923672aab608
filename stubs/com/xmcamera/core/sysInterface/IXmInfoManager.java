// Stand-in for the camera SDK's per-device information manager (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmInfoManager {

    // --- TF card, cloud and version (alarm tab) ---
    void xmGetTFCard(OnXmListener<java.util.List<com.xmcamera.core.model.XmTFCard>> listener);

    void xmGetCloudCredentialInfo(OnXmListener<com.xmcamera.core.model.XmCloudCredentialInfo> listener,
            android.text.format.Time pivot);

    void xmUpdateCloudInfoFromServerByOfflineDev(OnXmListener<com.xmcamera.core.model.XmCloudeOrderInfo> listener);

    void xmGetCameraVersion(OnXmListener<String> listener);
}
