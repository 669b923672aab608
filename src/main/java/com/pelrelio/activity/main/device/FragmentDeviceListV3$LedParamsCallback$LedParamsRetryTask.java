package com.pelrelio.activity.main.device;

/**
 * Runs on workHandler one second after an error. It re-requests the LED params with the same
 * listener.
 */
class FragmentDeviceListV3$LedParamsCallback$LedParamsRetryTask implements Runnable {
    final FragmentDeviceListV3$LedParamsCallback ledCallback;

    public FragmentDeviceListV3$LedParamsCallback$LedParamsRetryTask(FragmentDeviceListV3$LedParamsCallback ledCallback) {
        this.ledCallback = ledCallback;
    }

    @Override
    public void run() {
        ledCallback.fragment.xmSystem.xmGetInfoManager(ledCallback.device.getmCameraId()).xmGetIPCledCommomparas(ledCallback.callback);
    }
}
