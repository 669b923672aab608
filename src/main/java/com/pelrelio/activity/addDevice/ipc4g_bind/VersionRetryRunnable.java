/*
 * Posted when the version check returns true; it opens the rename dialog with isNew false, so
 * proceedAfterConfig sends the result without setEncryption.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

class VersionRetryRunnable implements Runnable {
    final CameraVersionCallback callback;

    VersionRetryRunnable(CameraVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.showRenameDialog(callback.device.getmCameraId(), callback.unionReady, false);
    }
}
