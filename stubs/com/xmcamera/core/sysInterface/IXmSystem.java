// Stand-in for the camera SDK's system interface (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.event.XmSysEvent;
import com.xmcamera.core.logger.ZzLoggerConfiger;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmParamPushToken;

public interface IXmSystem {

    // --- system, logging, events ---
    ZzLoggerConfiger xmGetLoggerConfiger();

    XmSysEvent xmGetSysEventDistributor();

    String xmGetServerCode();

    String xmGetUserLoginCountry();

    // --- account ---
    void xmLogin(String user, String psw, OnXmListener<XmAccount> listener);

    XmAccount xmGetCurAccount();

    void xmLogout();

    void xmIotLogout();

    // --- push ---
    int XmSetPushToken(XmParamPushToken param);

    // --- devices (device list area) ---
    com.xmcamera.core.model.XmDevice xmFindDevice(int cameraId);

    void xmGetDeviceList(OnXmListener<java.util.List<com.xmcamera.core.model.XmDevice>> listener);

    IXmInfoManager xmGetInfoManager(int cameraId);

    boolean xmCheckFeature(com.xmcamera.core.model.XmFeatureAction feature, int cameraId);

    boolean xmCheckPermisson(com.xmcamera.core.model.XmPermissonAction action, int cameraId);

    boolean xmCheckAccountPermisstion(com.xmcamera.core.model.XmPermissonAction action);

    boolean xmCheckDevIsCommonServer(int cameraId);

    boolean xmConnectToDevServer(int cameraId, OnXmSimpleListener listener);

    boolean xmReLocateCountry(OnXmListener<String> listener);

    void xmDeleteDevice(int cameraId, String uuid, OnXmSimpleListener listener);

    boolean xmDeleteIotDevice(String uuid);

    void xmDeleteShareDevice(int cameraId, int userId, OnXmSimpleListener listener);

    void reMoveInfoManager(int cameraId);

    IXmExtraBinderManager xmGetExtraBinderManager();

    void xmSetLanMgrConnect(com.xmcamera.core.model.XmMgrBaseConnect connect, OnXmSimpleListener listener);

    boolean isXmMgrConnected();

    void registerOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    void unregisterOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    // --- schedules and IoT lamps ---
    com.xmcamera.core.model.XmSchedule xmSchedule(com.xmcamera.core.model.XmSchedule schedule);

    com.xmcamera.core.model.XmIotLamp xmGetIotLamp(String uuid);

    boolean xmSetIotLamp(String uuid, com.xmcamera.core.model.XmIotLamp state);

    // --- low-power cameras (rest area) ---
    com.xmcamera.core.model.XmCommonControl XmGetLowpowerReadonlyState(int cameraId);

    com.xmcamera.core.model.XmDeviceLowPowerState XmLowPowerState(int cameraId);

    boolean XmSetLowPowerDeepSleep(int cameraId, boolean enable);
    // --- recordings and cloud index (alarm tab) ---
    void xmGetRemoteDeviceListFromNet(int cameraId, android.text.format.Time begin, android.text.format.Time end,
            OnXmListener<java.util.List<com.xmcamera.core.model.XmRemoteFile>> listener);

    void xmDowncloudFile(int cameraId, com.xmcamera.core.model.XmCloudCredentialInfo credential, String cloudPath,
            String localPath, String dnsServer, OnXmSimpleListener listener);

    java.util.List<com.xmcamera.core.model.XmCloudInfo> parseCloudFileByIndex(String localPath, long start, long end);

    void xmModifyCloudIndexFile(long start, long end, String localPath, long dayStart);

    void xmUploadCloudIndexFile(int cameraId, com.xmcamera.core.model.XmCloudCredentialInfo credential, String cloudPath,
            String localPath, String dnsServer, OnXmSimpleListener listener);
    // --- play screen (live view, playback, talk) ---
    IXmRealplayCameraCtrl xmGetRealplayController();

    IXmPlaybackCameraCtrl xmGetPlaybackController();

    IXmFilePlayCtrl xmGetFilePlayController();

    IXmTalkManager xmGetTalkManager(int cameraId);

    // --- add-device area: lamps and sockets ---
    String xmGetIotUuidBykey(String key);

    com.xmcamera.core.model.XmIotBindState xmGetIotBindState(String uuid);

    String xmBindIotDevice(String iotUuid, String uuid);

    int[] xmGenAirKissData(byte[] data, byte[] ssid);

    boolean xmSendAirkissUDPMsgToIotDevice(String target, String mgrIp, int userId, String domain);

    // --- add-device area: the binder ---
    IXmBinderManager xmGetBinderManager();
    // --- add-device area: QR code and 4G cameras ---

    String XmAnalysis4GUuid(String code);

    String XmGet4gCameraScretKey(String uuid);

    // --- add-device area: camera on its hotspot ---
    int XmGetSessionId();

    com.xmcamera.core.model.XmUserRightABS XmGetUserRightABS();
    // play area: the TF-card index of a day
    /** Asks the camera for the TF-card index of the day of time; the file comes as NetTfIndexFileInfo events. */
    void xmSearchRemoteIndexFile(int cameraId, com.xmcamera.core.model.XmShmTime time, String timeZone,
            OnXmSimpleListener listener);

    void xmParseAllNetTfIndexFile(com.xmcamera.core.model.XmAllNetTfIndexFile file,
            OnXmListener<java.util.List<com.xmcamera.core.model.XmAlarmFile>> listener);
}
