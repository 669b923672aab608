package com.pelrelio.pushtoken;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gets the push token for accounts of token type 2 and hands it to every registered callback.
 * The token comes from the push service's registration; a failure counts as a time-out.
 */
public class TokenManager {
    private static final TokenManager instance = new TokenManager();
    private final List<TokenCallback> callbacks = new CopyOnWriteArrayList<>();

    public interface TokenCallback {
        void onTokenReceived(String token);

        void onTokenTimeout();
    }

    public static TokenManager getInstance() {
        return instance;
    }

    public void addCallback(TokenCallback callback) {
        callbacks.add(callback);
    }

    public void requestToken(Context context) {
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object token, int flag) {
                for (TokenCallback callback : callbacks) {
                    callback.onTokenReceived(String.valueOf(token));
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                for (TokenCallback callback : callbacks) {
                    callback.onTokenTimeout();
                }
            }
        });
    }
}
