package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The check named no address to switch to: the manufacturer error with one button (as ManufacturerUnknownTask).
 */
class ManufacturerUrlMissingRunnable implements Runnable {
    final ManufacturerCallback callback;

    ManufacturerUrlMissingRunnable(ManufacturerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showManufacturerError(false, null, callback.uuid);
    }
}
