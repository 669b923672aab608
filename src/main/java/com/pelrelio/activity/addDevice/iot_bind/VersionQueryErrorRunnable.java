package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The version query failed after its retries: rename, with the encryption (as RenameAfterFailTask).
 */
class VersionQueryErrorRunnable implements Runnable {
    final CameraVersionListener listener;

    VersionQueryErrorRunnable(CameraVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.showRenameDialog(listener.device.getmCameraId(), listener.needUnion, true);
    }
}
