/*
 * Runs on the UI thread once every version request has failed: it hides loading and opens the
 * rename dialog as for a new device, so encryption still follows.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

class ErrorRenameRunnable implements Runnable {
    final CameraVersionCallback callback;

    ErrorRenameRunnable(CameraVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.base.hideLoading();
        callback.activity.showRenameDialog(callback.device.getmCameraId(), callback.unionReady, true);
    }
}
