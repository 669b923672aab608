// Stand-in for the push SDK's notification callback (not served by any registry).
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}
