/*
 * Queries the device's firmware version again and counts the attempt in retryCount, which
 * VersionCheckListener compares with maxRetries.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class RetryVersionCheckTask implements Runnable {
    final VersionCheckListener listener;

    RetryVersionCheckTask(VersionCheckListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.fragment.fetchCameraVersion(listener.device);
        listener.fragment.retryCount = listener.fragment.retryCount + 1;
    }
}
