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

    // --- TF card, cloud and version (alarm tab) ---
    @Override
    public void xmGetTFCard(com.xmcamera.core.sysInterface.OnXmListener<java.util.List<com.xmcamera.core.model.XmTFCard>> listener) {
        java.util.List<com.xmcamera.core.model.XmTFCard> cards = new java.util.ArrayList<>();
        long err = 0;
        synchronized (sdk) {
            org.json.JSONObject cam = sdk.recordStore.camera(cameraId);
            if (cam == null) {
                err = XmSdkManager.ERR_NO_DEVICE;
            } else if (!sdk.recordStore.isOnline(cameraId)) {
                err = XmSdkManager.ERR_DEVICE_OFFLINE;
            } else if (sdk.recordStore.hasTfCard(cam)) {
                cards.add(new com.xmcamera.core.model.XmTFCard());
            }
        }
        XmSdkManager.answer(listener, cards, err);
    }

    @Override
    public void xmGetCloudCredentialInfo(
            com.xmcamera.core.sysInterface.OnXmListener<com.xmcamera.core.model.XmCloudCredentialInfo> listener,
            android.text.format.Time pivot) {
        long orderEnd = 0;
        synchronized (sdk) {
            org.json.JSONObject cam = sdk.recordStore.camera(cameraId);
            if (cam != null) {
                orderEnd = sdk.recordStore.orderEnd(cam);
            }
        }
        boolean valid = orderEnd > System.currentTimeMillis() / 1000;
        XmSdkManager.answer(listener, valid ? new com.xmcamera.core.model.XmCloudCredentialInfo(cameraId, orderEnd) : null,
                valid ? 0 : XmSdkManager.ERR_CLOUD_CREDENTIAL);
    }

    @Override
    public void xmUpdateCloudInfoFromServerByOfflineDev(
            com.xmcamera.core.sysInterface.OnXmListener<com.xmcamera.core.model.XmCloudeOrderInfo> listener) {
        com.xmcamera.core.model.XmCloudeOrderInfo info = null;
        synchronized (sdk) {
            org.json.JSONObject cam = sdk.recordStore.camera(cameraId);
            if (cam != null && cam.optBoolean("cloudSupport", false)) {
                org.json.JSONObject cloud = cam.optJSONObject("cloud");
                info = new com.xmcamera.core.model.XmCloudeOrderInfo(cloud == null ? 0 : cloud.optInt("providerId", 0),
                        cloud == null ? 0 : cloud.optLong("orderEnd", 0));
            }
        }
        XmSdkManager.answer(listener, info, info == null ? XmSdkManager.ERR_NO_DEVICE : 0);
    }

    @Override
    public void xmGetCameraVersion(com.xmcamera.core.sysInterface.OnXmListener<String> listener) {
        String version = null;
        synchronized (sdk) {
            org.json.JSONObject cam = sdk.recordStore.camera(cameraId);
            if (cam != null && sdk.recordStore.isOnline(cameraId)) {
                version = cam.optString("version", "");
            }
        }
        XmSdkManager.answer(listener, version, version == null ? XmSdkManager.ERR_DEVICE_OFFLINE : 0);
    }
}
