/*
 * Posted when the version check returns false; it opens the rename dialog with isNew true, so
 * proceedAfterConfig later runs setEncryption.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

class SuccessRenameRunnable implements Runnable {
    final CameraVersionCallback callback;

    SuccessRenameRunnable(CameraVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.showRenameDialog(callback.device.getmCameraId(), callback.unionReady, true);
    }
}
