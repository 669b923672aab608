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

    // --- schedules and IoT lamps (issue 10) ---
    com.xmcamera.core.model.XmSchedule xmSchedule(com.xmcamera.core.model.XmSchedule schedule);

    com.xmcamera.core.model.XmIotLamp xmGetIotLamp(String uuid);

    boolean xmSetIotLamp(String uuid, com.xmcamera.core.model.XmIotLamp state);
}
