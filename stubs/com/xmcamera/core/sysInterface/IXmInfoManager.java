// Stand-in for the camera SDK's per-device information manager (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAlarmInfo;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmCombineAlarmInfo;
import com.xmcamera.core.model.XmEncryption;
import com.xmcamera.core.model.XmFwParams;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.model.XmRecordStorageLocation;
import com.xmcamera.core.model.XmTFCard;
import com.xmcamera.core.model.XmTimezone;
import com.xmcamera.core.model.XmVersionFeature;

import java.util.List;

public interface IXmInfoManager {
    // --- device list area ---
    Xm4GDeviceParam XmGet4gDeviceParams(int userId);

    void stopCheckIsBuyCloudToday();

    String xmGetCameraVersion();

    void xmGetCameraVersion(OnXmListener<String> listener);

    void xmGetCameraVersionParall(OnXmListener<String> listener);

    String xmGetLocalCameraVersion();

    boolean xmIsValidVersionFeature(XmVersionFeature feature, String version);

    String xmGetCloudOrderFromSp();

    void xmGetCloudOrderInfo(OnXmListener<XmCloudeOrderInfo> listener);

    void xmUpdateCloudInfoFromServer(OnXmListener<XmCloudeOrderInfo> listener);

    void xmUpdateCloudInfoFromServerByOfflineDev(OnXmListener<XmCloudeOrderInfo> listener);

    void xmGetFwParams(OnXmListener<XmFwParams> listener);

    void xmGetIPCledCommomparas(OnXmListener<XmLampControl> listener);

    void xmSetIPCledCommomparas(XmLampControl control, OnXmSimpleListener listener);

    void xmGetSwitchAlarmState(OnXmListener<XmAlarmInfo> listener);

    void xmSetCombineAlarmState(XmCombineAlarmInfo info, OnXmSimpleListener listener);

    void xmSetSwitchAlarmState(boolean open, OnXmSimpleListener listener);

    void xmGetTFCard(OnXmListener<List<XmTFCard>> listener);

    void xmSetEncryptionInfo(XmEncryption encryption, String oldPsw, String newPsw, OnXmSimpleListener listener);

    void xmSetRecordStorageLocation(XmRecordStorageLocation location, OnXmSimpleListener listener);

    void xmSetTimezoneType(OnXmSimpleListener listener, XmTimezone timezone);

    void xmSyncLanIPCTime(String ip, OnXmSimpleListener listener);

    // --- cloud credential (alarm tab) ---
    void xmGetCloudCredentialInfo(OnXmListener<com.xmcamera.core.model.XmCloudCredentialInfo> listener,
            android.text.format.Time pivot);
    // --- play screen: version, features, lamp ---
    void xmResetCacheState(com.xmcamera.core.model.XmInfoCacheState state);

    void xmGetBrightness(OnXmListener<com.xmcamera.core.model.XmLedBright> listener);

    void xmGetLmParam(OnXmListener<com.xmcamera.core.model.XmLedBright> listener);

    void xmSetBrightness(int value, OnXmSimpleListener listener);
    // --- add-device area: after a bind ---
    // --- add-device area (after a bind) ---
    void xmResetCacheStates();

    void updateCloudInfoBackGround(com.xmcamera.core.model.XmDevice device);

    void xmModifyDeviceName(String name, OnXmSimpleListener listener);

    void xmSetLmParam(com.xmcamera.core.model.XmLedBright bright, OnXmSimpleListener listener);
    // play area: storage mode and the timeline's credential call
    /** 0 = records to the TF card, 1 = to the cloud, 3 = to both. */
    void xmGetRecordStorageLocationMode(OnXmListener<Integer> listener);

    void xmGetCloudCredentialInfo(OnXmListener<com.xmcamera.core.model.XmCloudCredentialInfo> listener,
            android.text.format.Time pivot, boolean refresh);
}
