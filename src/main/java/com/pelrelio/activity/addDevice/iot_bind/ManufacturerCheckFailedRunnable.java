package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The country check failed: the manufacturer error with one button (as CheckCancelledTask).
 */
class ManufacturerCheckFailedRunnable implements Runnable {
    final ManufacturerCallback callback;

    ManufacturerCheckFailedRunnable(ManufacturerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showManufacturerError(false, null, callback.uuid);
    }
}
