package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The check gave no switch: the manufacturer error with one button (as CheckFailedTask).
 */
class ManufacturerAllowedRunnable implements Runnable {
    final ManufacturerCallback callback;

    ManufacturerAllowedRunnable(ManufacturerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showManufacturerError(false, null, callback.uuid);
    }
}
