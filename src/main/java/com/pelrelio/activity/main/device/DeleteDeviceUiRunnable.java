package com.pelrelio.activity.main.device;

import p7.CameraMonitor;

import x0.DebugLog;

class DeleteDeviceUiRunnable implements Runnable {
    final OperateCallback callback;

    DeleteDeviceUiRunnable(OperateCallback operateCallback) {
        this.callback = operateCallback;
    }

    /**
     * Removes the row and the snapshot. The camera is removed from the monitor only when that
     * monitor is a CameraMonitor.
     */
    @Override
    public void run() {
        DebugLog.log("serverCode deleteDeviceUI: 1");
        callback.fragment.deleteDeviceUI(callback.cameraId);
        callback.fragment.deleteDeviceSnapshot(callback.cameraId);
        if (callback.fragment.monitor instanceof CameraMonitor) {
            ((CameraMonitor) callback.fragment.monitor).removeCamera(callback.cameraId);
        }
    }
}
