package com.pelrelio.activity.addDevice.iot_bind;

/**
 * Older firmware: rename without setting the encryption (as VersionMismatchTask).
 */
class VersionCheckFailedRunnable implements Runnable {
    final CameraVersionListener listener;

    VersionCheckFailedRunnable(CameraVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.showRenameDialog(listener.device.getmCameraId(), listener.needUnion, false);
    }
}
