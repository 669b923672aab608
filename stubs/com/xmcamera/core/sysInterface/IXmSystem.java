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

    // --- add-device area: lamps and sockets ---
    String xmGetIotUuidBykey(String key);

    com.xmcamera.core.model.XmIotBindState xmGetIotBindState(String uuid);

    String xmBindIotDevice(String iotUuid, String uuid);

    int[] xmGenAirKissData(byte[] data, byte[] ssid);

    boolean xmSendAirkissUDPMsgToIotDevice(String target, String mgrIp, int userId, String domain);
}
