package com.pelrelio.activity.login;

import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.sys.XmSdkManager;

/**
 * The signed-in account and its login country and server, as the SDK holds them.
 */
class UserSession {

    static XmAccount xmGetCurAccount() {
        return XmSdkManager.getInstance().xmGetCurAccount();
    }

    static String xmGetUserLoginCountry() {
        return XmSdkManager.getInstance().xmGetUserLoginCountry();
    }

    static String xmGetServerCode() {
        return XmSdkManager.getInstance().xmGetServerCode();
    }
}
