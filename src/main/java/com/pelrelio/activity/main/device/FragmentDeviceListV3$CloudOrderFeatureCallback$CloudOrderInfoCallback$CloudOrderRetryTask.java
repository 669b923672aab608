package com.pelrelio.activity.main.device;

/**
 * Retry step for a failed cloud order query. It restarts from checkCameraVersion for the same
 * camera instead of re-sending only the order query.
 */
class FragmentDeviceListV3$CloudOrderFeatureCallback$CloudOrderInfoCallback$CloudOrderRetryTask implements Runnable {
    final FragmentDeviceListV3$CloudOrderFeatureCallback$CloudOrderInfoCallback infoCallback;

    public FragmentDeviceListV3$CloudOrderFeatureCallback$CloudOrderInfoCallback$CloudOrderRetryTask(FragmentDeviceListV3$CloudOrderFeatureCallback$CloudOrderInfoCallback infoCallback) {
        this.infoCallback = infoCallback;
    }

    @Override
    public void run() {
        FragmentDeviceListV3$CloudOrderFeatureCallback featureCallback = infoCallback.featureCallback;
        featureCallback.fragment.checkCameraVersion(featureCallback.cameraId);
    }
}
