package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The maker check did not explain the refusal: the bind ends on the manufacturer message.
 */
class CheckFailedTask implements Runnable {
    final CountryCallback callback;

    CheckFailedTask(CountryCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.fragment.showManufacturerError(false, null, callback.uuid);
    }
}
