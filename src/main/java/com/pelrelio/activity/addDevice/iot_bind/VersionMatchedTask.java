package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The firmware can take the encryption: rename, then set it.
 */
class VersionMatchedTask implements Runnable {
    final VersionCheckListener listener;

    VersionMatchedTask(VersionCheckListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.fragment.showRenameDialog(listener.device.getmCameraId(), listener.shake, true);
    }
}
