package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The device is of another maker or region, and no page of that maker is known.
 */
class ManufacturerUnknownTask implements Runnable {
    final CountryCallback callback;

    ManufacturerUnknownTask(CountryCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.fragment.showManufacturerError(false, null, callback.uuid);
    }
}
