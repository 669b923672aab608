package com.pelrelio.base;

import android.content.Context;

import com.pelrelio.myutil.pushprefs.PushTokenStore;

/**
 * Push set-up at process start: the XG token saved by an earlier registration is handed to the
 * application again.
 */
public class PushInitializer {
    private final Context context;

    public PushInitializer(Context context) {
        this.context = context;
    }

    public void start() {
        if (PushTokenStore.hasXgToken(context)) {
            PelrelioApplication.getInstance().setPushToken(PushTokenStore.getXgTokenOrDefault(context));
        }
    }
}
