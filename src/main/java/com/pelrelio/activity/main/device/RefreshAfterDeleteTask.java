/*
 * UI-thread step of DeleteDeviceCallback's success path; it calls the fragment's deleteDeviceUI
 * with the deleted camera's id.
 */
package com.pelrelio.activity.main.device;

class RefreshAfterDeleteTask implements Runnable {
    final DeleteDeviceCallback deleteCallback;

    public RefreshAfterDeleteTask(DeleteDeviceCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void run() {
        deleteCallback.fragment.deleteDeviceUI(deleteCallback.cameraId);
    }
}
