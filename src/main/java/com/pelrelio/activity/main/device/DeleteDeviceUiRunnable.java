package com.pelrelio.activity.main.device;

import devicemonitor.LocalDeviceMonitor;

import logging.Logger;

class DeleteDeviceUiRunnable implements Runnable {
    final OperateCallback callback;

    DeleteDeviceUiRunnable(OperateCallback operateCallback) {
        this.callback = operateCallback;
    }

    /**
     * Removes the row and the snapshot. The camera is removed from the monitor only when that
     * monitor is a LocalDeviceMonitor.
     */
    @Override
    public void run() {
        Logger.log("serverCode deleteDeviceUI: 1");
        callback.fragment.deleteDeviceUI(callback.cameraId);
        callback.fragment.deleteDeviceSnapshot(callback.cameraId);
        if (callback.fragment.monitor instanceof LocalDeviceMonitor) {
            ((LocalDeviceMonitor) callback.fragment.monitor).removeCamera(callback.cameraId);
        }
    }
}
