/*
 * Delayed retry that resends the LED parameter query for the callback's camera with the same
 * callback, so its retry count keeps falling.
 */
package com.pelrelio.activity.main.device;

class LedParamsRetryTask implements Runnable {
    final LedParamsCallback ledCallback;

    public LedParamsRetryTask(LedParamsCallback ledCallback) {
        this.ledCallback = ledCallback;
    }

    @Override
    public void run() {
        ledCallback.fragment.xmSystem.xmGetInfoManager(ledCallback.device.getmCameraId()).xmGetIPCledCommomparas(ledCallback.callback);
    }
}
