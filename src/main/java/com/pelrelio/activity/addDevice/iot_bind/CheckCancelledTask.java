package com.pelrelio.activity.addDevice.iot_bind;

/**
 * The maker check was cancelled: the refused bind ends on the manufacturer message.
 */
class CheckCancelledTask implements Runnable {
    final CountryCallback callback;

    CheckCancelledTask(CountryCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.fragment.showManufacturerError(false, null, callback.uuid);
    }
}
