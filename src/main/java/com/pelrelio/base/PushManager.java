/*
 * Registers the app for push delivery when a camera-system account logs in, and sends the
 * resulting token to the camera SDK with XmSetPushToken. The account's token type picks the route.
 * Type 1 registers with XG push, whose callback saves the token and uploads it; type 2 asks
 * TokenManager, whose TokenListener uploads the token or, on timeout, the last saved one; type 3
 * rebinds SecondaryPushHelper. Login state and tokens are kept in PushTokenStore, which uploads
 * check first, and the XG account name and on/off switch live in SharedPreferences.
 */
package com.pelrelio.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.pelrelio.myutil.VendorUtils;
import logging.Logger;
import com.pelrelio.myutil.pushprefs.PushTokenStore;
import com.pelrelio.pushtoken.TokenManager;
import com.pelrelio.vendorpush.SecondaryPushHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.xmcamera.core.event.XmSysEvent;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmParamPushToken;
import com.xmcamera.core.sys.XmSystem;
import com.xmcamera.core.sysInterface.IXmSystem;
import com.xmcamera.utils.AppUtils;
import com.xmcamera.utils.log.XmLog;
import com.xmcamera.utils.thread.ThreadPool;

public class PushManager implements XmSysEvent.OnLogoutedListener, XmSysEvent.OnLoginedListener {

    public Context context;
    private TokenManager tokenProvider;


    public PushManager(Context context) {
        this.context = context.getApplicationContext();
        tokenProvider = TokenManager.getInstance();
        // Each PushManager that is built adds one more TokenListener to the shared TokenManager,
        // and none is removed here.
        tokenProvider.addCallback(new TokenListener());
    }

    /**
     * Has to be called after construction; until then onLogined and onLogout never fire for this
     * object.
     */
    public void registerAccountListeners() {
        //账号注册监听
        IXmSystem xmSystem = XmSystem.getInstance();
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(this);
        xmSystem.xmGetSysEventDistributor().registerOnLoginedListener(this);
    }

    @Override
    public void onLogout(String userId, String reason) {
        Logger.log("PwPush On Logout:" + reason);
        // After this, handleNotify in PelrelioApplication and uploadPushToken both stop at their
        // login check.
        PushTokenStore.markLoggedOut(context);
        // The in-memory token and alias on the application are cleared as well as the stored login
        // flag.
        PelrelioApplication.getInstance().setPushToken(null);
        PelrelioApplication.getInstance().setPushAlias(null);

    }

    @Override
    public void onLogined(String userId, String reason) {
        // Local accounts return at once, so no login flag is stored and no push route is started.
        if (XmSystem.getInstance().xmGetCurAccount().isLocal())
            return;

        PushTokenStore.markLoggedIn(context);

        // Token types other than 1, 2 and 3 only mark the login; no token is requested.
        if (XmSystem.getInstance().xmGetCurAccount().getmTokenType() == 1) {
            registerPushService();
        } else if (XmSystem.getInstance().xmGetCurAccount().getmTokenType() == 2) {
            requestPushToken();
        } else if (XmSystem.getInstance().xmGetCurAccount().getmTokenType() == 3) {
            // Unbinding before binding drops any binding left from earlier before a new one is
            // made.
            SecondaryPushHelper.unbind(context);
            SecondaryPushHelper.bind(context);
        }
    }



    public void unregisterXgPush(){
        XmLog.debug("XgPush","---unregisterXgPush---");
        // Reads the account stored by registerPushForAccount's success callback; an empty value
        // means there is nothing to undo, so no SDK call is made.
        final SharedPreferences prefs = context.getSharedPreferences("SHAREDPERENCES_NAME",0) ;
        String account = prefs.getString("xg_push_account","");
        XmLog.debug("XgPush","account:"+ TextUtils.isEmpty(account));

        if(TextUtils.isEmpty(account))return ;

        XmLog.debug("XgPush","---unregisterPush before---");
        // Registers with the account argument "*". On success the stored account is cleared; on
        // failure it is kept, so a later call tries again.
        XGPushManager.registerPush(context,"*",new XGIOperateCallback(){
            @Override
            public void onSuccess(Object token, int flag) {
                XmLog.debug("XgPush","registerCurUserXgPush unregisterPush onSuccess");
                prefs.edit().putString("xg_push_account","").apply();
                String message = "unregister xg success token:" + token + "  flag " + flag;
                XmLog.debug("XgPush",message);
                Logger.log( message);
            }

            @Override
            public void onFail(Object token, int errCode, String msg) {
                XmLog.debug("XgPush","registerCurUserXgPush unregisterPush onFail");
                String message = "unregister xg Failure token:" + token + "  errcode " + errCode + " msg " + msg;
                XmLog.debug("XgPush",message);
                Logger.log(message);
            }
        });
    }

    public void unregisterPushForAccount(final String account) {
        // Registration follows whether unregistering succeeds or fails, so registerPushForAccount
        // runs in both cases.
        XGPushManager.unregisterPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                registerPushForAccount(account);
            }

            @Override
            public void onFail(Object o, int i, String s) {
                registerPushForAccount(account);
            }
        });
    }

    /**
     * Stops when there is no current account, when the account is a demo account, or when
     * xg_push_switch is false; the switch counts as on if it was never stored. On success the
     * lower-cased user name is stored, and unregisterXgPush reads it later.
     */
    public void registerPushForAccount(final String userName) {

        XmAccount curAcc = XmSystem.getInstance().xmGetCurAccount();
        if (curAcc == null)
            return;

        if (curAcc.isDemo())
            return;

        final SharedPreferences prefs = context.getSharedPreferences("SHAREDPERENCES_NAME", 0);
        if (!prefs.getBoolean("xg_push_switch", true)) {
            return;
        }

        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object token, int flag) {
                Logger.log("PwPush registerPush Success;token:"+token + ";flag:"+flag);
                prefs.edit().putString("xg_push_account", userName.toLowerCase()).apply();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.log("PwPush registerPush Failure;token:"+data + ";errcode:"+errCode + ";msg:"+msg);
            }
        });
    }


    /**
     * The token arrives later in TokenListener, which uploads it only for type 2 accounts.
     */
    public void requestPushToken() {
        if (tokenProvider != null) {
            tokenProvider.requestToken(context);
        }
    }

    public void registerPushService() {
        // Runs on ThreadPool, so onLogined returns before the vendor checks and the XG call
        // happen.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // pushType is only logged; any vendor channel is enabled through XGPushConfig
                // before registerPush is called.
                String pushType = "xg";
                // 尝试各种注册
                if (VendorUtils.isHuaweiDevice()) {
                    String appId = AppUtils.getMetaData(context, "HUAWEI_PUSH_APP_ID");
                    if (!TextUtils.isEmpty(appId)) {
                        pushType = "huawei";
                        XGPushConfig.enableOtherPush(context, true);
                    }
                } else if (VendorUtils.isXiaomiDevice()) {
                    String appId = AppUtils.getMetaData(context, "XIAOMI_PUSH_APP_ID");
                    String appKey = AppUtils.getMetaData(context, "XIAOMI_PUSH_APP_KEY");


                    Logger.log("Build.MODEL:"+Build.MODEL.toLowerCase());
                    // The model name is lower-cased and matched as a substring, so any longer
                    // model name that contains the excluded one also skips the vendor channel and
                    // pushType stays "xg".
                    if(Build.MODEL.toLowerCase().contains("Redmi Note 2".toLowerCase())){//红米note2排除小米推送
                        Logger.log("Build.MODEL:"+Build.MODEL.toLowerCase());
                    }else{
                        // Both the app id and the app key must be present in the manifest
                        // metadata; otherwise pushType stays "xg".
                        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                            pushType = "xiaomi";
                            XGPushConfig.setMiPushAppId(context, appId);
                            XGPushConfig.setMiPushAppKey(context, appKey);
                            XGPushConfig.enableOtherPush(context, true);
                        }
                    }
                }

                Logger.log("PwPush pushType:"+pushType);

                XGPushManager.registerPush(context, new PushRegisterCallback());
            }
        });
    }


    /**
     * Sends the saved XG token only while someone is logged in and the current account is type 1;
     * if no XG token has been saved, nothing is sent.
     */
    private void uploadPushToken() {
        if (!PushTokenStore.isLoggedIn(context)) {
            return;
        }

        XmAccount acc = XmSystem.getInstance().xmGetCurAccount();
        if (acc == null)
            return;

        int tokenType = acc.getmTokenType();
        if (tokenType != 1)
            return;

        String newToken = "";
        if (PushTokenStore.hasXgToken(context)) {
            newToken = PushTokenStore.getXgTokenOrDefault(context);
            int ret = XmSystem.getInstance().XmSetPushToken(new XmParamPushToken(acc.getmUsername(), tokenType, newToken));
            Logger.log("XmSetPushToken ret:" + ret);

        }
    }


    class TokenListener implements TokenManager.TokenCallback {

        @Override
        public void onTokenReceived(String token) {
            Logger.log("PwPush onGetTokenSuc:" + token);
            // Saved before the account checks, so a token that arrives while no type 2 account is
            // current can still be reused later by onTokenTimeout.
            PushTokenStore.saveGcmToken(context, token);
            XmAccount xmAccount = XmSystem.getInstance().xmGetCurAccount();
            if (xmAccount == null)
                return;

            int tokenType = xmAccount.getmTokenType();
            if (tokenType != 2)
                return;

            String userName = xmAccount.getmUsername();

            XmSystem.getInstance().XmSetPushToken(new XmParamPushToken(userName, tokenType, token));
        }

        @Override
        public void onTokenTimeout() {
            Logger.log("PwPush onGetTokenTimeOut");
            // 获取token超时时，如果之前保存过token，仍然用它设置
            XmAccount xmAccount = XmSystem.getInstance().xmGetCurAccount();
            if (xmAccount == null)
                return;
            int tokenType = xmAccount.getmTokenType();
            if (tokenType != 2)
                return;

            String userName = xmAccount.getmUsername();
            String lastToken = PushTokenStore.getGcmTokenOrDefault(context);
            // Nothing is sent when no earlier token was saved.
            if (!TextUtils.isEmpty(lastToken)) {
                XmSystem.getInstance().XmSetPushToken(new XmParamPushToken(userName, tokenType, lastToken));
            }
        }
    }


    class PushRegisterCallback implements XGIOperateCallback {
        @Override
        public void onSuccess(Object token, int flag) {
            String accessToken = token.toString();
            XmLog.info("XgRegisterCallback", "XgRegisterCallback token:" + accessToken);
            PushTokenStore.saveXgToken(context, accessToken);
            uploadPushToken();
        }

        /**
         * The upload runs on failure too, so a token saved by an earlier successful registration
         * is still sent.
         */
        @Override
        public void onFail(Object data, int errCode, String msg) {
            uploadPushToken();
        }
    }

}
