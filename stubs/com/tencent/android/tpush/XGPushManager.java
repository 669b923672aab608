// Stand-in for the push SDK's entry point (not served by any registry).
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Registers this device and hands back a token made from the package and device id; binds an account
 * ("*" unbinds it); delivers notifications that a test or run hands to {@link #deliver}.
 */
public class XGPushManager {
    private static final String TAG = "XGPushStandIn";
    static final int ERR_NO_CONTEXT = -1;
    static final int ERR_NO_ACCOUNT = -2;

    private static XGPushNotifactionCallback notifactionCallback;
    private static String token;
    private static String account;

    private XGPushManager() {
    }

    public static synchronized void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (context == null) {
            fail(callback, null, ERR_NO_CONTEXT, "context is null");
            return;
        }
        String t;
        synchronized (XGPushManager.class) {
            token = makeToken(context);
            t = token;
        }
        Log.i(TAG, "registered via " + XGPushConfig.channel());
        succeed(callback, t);
    }

    /** Registers and binds the account; the account "*" removes the binding. */
    public static void registerPush(Context context, String acc, XGIOperateCallback callback) {
        if (context == null) {
            fail(callback, null, ERR_NO_CONTEXT, "context is null");
            return;
        }
        if (acc == null || acc.isEmpty()) {
            fail(callback, null, ERR_NO_ACCOUNT, "account is empty");
            return;
        }
        String t;
        synchronized (XGPushManager.class) {
            token = makeToken(context);
            account = "*".equals(acc) ? null : acc;
            t = token;
        }
        succeed(callback, t);
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        if (context == null) {
            fail(callback, null, ERR_NO_CONTEXT, "context is null");
            return;
        }
        String old;
        synchronized (XGPushManager.class) {
            old = token;
            token = null;
            account = null;
        }
        succeed(callback, old);
    }

    // ------------------------------------------------------------------ test / run entries (no app code calls these)

    /** Hands a notification to the registered callback on the main thread; false when none is set. */
    public static boolean deliver(Context context, final XGNotifaction notifaction) {
        final XGPushNotifactionCallback cb;
        synchronized (XGPushManager.class) {
            cb = notifactionCallback;
        }
        if (cb == null) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.handleNotify(notifaction);
            }
        });
        return true;
    }

    /** The token of the current registration, or null when not registered. */
    public static synchronized String getRegisteredToken() {
        return token;
    }

    /** The account bound by registerPush(context, account, ...), or null. */
    public static synchronized String getBoundAccount() {
        return account;
    }

    // ------------------------------------------------------------------ helpers

    private static String makeToken(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String pkg = context.getPackageName();
        return "xg-" + pkg + "-" + Integer.toHexString((pkg + "/" + device).hashCode());
    }

    private static void succeed(final XGIOperateCallback cb, final Object data) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(data, 0);
            }
        });
    }

    private static void fail(final XGIOperateCallback cb, final Object data, final int code, final String msg) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onFail(data, code, msg);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
