/*
 * Posted as a Runnable, it opens the listener fragment's rename dialog for the device's camera id,
 * passing the shake flag and false.
 */
package com.pelrelio.activity.addDevice.iot_bind;

/**
 * Older firmware: rename, without the encryption step.
 */
class VersionMismatchTask implements Runnable {
    final VersionCheckListener listener;

    VersionMismatchTask(VersionCheckListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.fragment.showRenameDialog(listener.device.getmCameraId(), listener.shake, false);
    }
}
