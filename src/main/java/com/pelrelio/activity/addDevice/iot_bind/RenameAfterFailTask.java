/*
 * Runs once version queries keep failing: it hides loading and opens the rename dialog with
 * encryption required afterwards.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class RenameAfterFailTask implements Runnable {
    final VersionCheckListener listener;

    RenameAfterFailTask(VersionCheckListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.fragment.activity.hideLoading();
        listener.fragment.showRenameDialog(listener.device.getmCameraId(), listener.shake, true);
    }
}
