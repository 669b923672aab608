package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The firmware can take the encryption: rename, then set it (as VersionMatchedTask).
 */
class VersionCheckPassedRunnable implements Runnable {
    final CameraVersionListener listener;

    VersionCheckPassedRunnable(CameraVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.showRenameDialog(listener.device.getmCameraId(), listener.needUnion, true);
    }
}
