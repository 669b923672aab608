/*
 * When run, checks the camera version again for the camera id held by the order-info callback's
 * feature callback.
 */
package com.pelrelio.activity.main.device;

class CloudOrderRetryTask implements Runnable {
    final CloudOrderInfoCallback infoCallback;

    public CloudOrderRetryTask(CloudOrderInfoCallback infoCallback) {
        this.infoCallback = infoCallback;
    }

    @Override
    public void run() {
        CloudOrderFeatureCallback featureCallback = infoCallback.featureCallback;
        featureCallback.fragment.checkCameraVersion(featureCallback.cameraId);
    }
}
