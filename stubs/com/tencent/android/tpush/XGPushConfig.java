// Stand-in for the push SDK's configuration (not served by any registry).
package com.tencent.android.tpush;

import android.content.Context;

/** Remembers the vendor-channel settings the app gives before registering. */
public class XGPushConfig {
    private static volatile boolean otherPushEnabled;
    private static volatile String miPushAppId;
    private static volatile String miPushAppKey;

    private XGPushConfig() {
    }

    public static void enableOtherPush(Context context, boolean enable) {
        otherPushEnabled = enable;
    }

    public static void setMiPushAppId(Context context, String appId) {
        miPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        miPushAppKey = appKey;
    }

    /** The vendor channel registration goes through: "xiaomi", "other" or "xg". */
    static String channel() {
        if (!otherPushEnabled) {
            return "xg";
        }
        return miPushAppId != null && miPushAppKey != null ? "xiaomi" : "other";
    }
}
