/*
 * Binds the current account's user name to the push service, or unbinds it. The result of each
 * call goes only to the log, tagged with the name of its step.
 */
package com.pelrelio.vendorpush;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.sys.XmSystem;

import logging.Logger;

/**
 * The push channel of accounts of token type 3: the device is bound to the signed-in user's name.
 */
public class SecondaryPushHelper {
    public static void bind(Context context) {
        XmAccount account = XmSystem.getInstance().xmGetCurAccount();
        // Without a signed-in account there is no name to bind, so no registration is sent.
        if (account == null) {
            return;
        }
        XGPushManager.registerPush(context, account.getmUsername(), new LogCallback("bind"));
    }

    public static void unbind(Context context) {
        // Unbinding needs no account, so it is sent whatever the sign-in state.
        XGPushManager.unregisterPush(context, new LogCallback("unbind"));
    }

    private static class LogCallback implements XGIOperateCallback {
        /**
         * The step opens each log line, so a bind gives lines such as "SecondaryPush bind fail:"
         * followed by the code and message.
         */
        private final String step;

        LogCallback(String step) {
            this.step = step;
        }

        @Override
        public void onSuccess(Object data, int flag) {
            Logger.log("SecondaryPush " + step + " success:" + data);
        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
            Logger.log("SecondaryPush " + step + " fail:" + errCode + " " + msg);
        }
    }
}
