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

    // --- schedules and IoT lamps (issue 10) ---
    com.xmcamera.core.model.XmSchedule xmSchedule(com.xmcamera.core.model.XmSchedule schedule);

    com.xmcamera.core.model.XmIotLamp xmGetIotLamp(String uuid);

    boolean xmSetIotLamp(String uuid, com.xmcamera.core.model.XmIotLamp state);
}
