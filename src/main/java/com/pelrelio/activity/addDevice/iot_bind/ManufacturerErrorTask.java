/*
 * Runnable posted by CountryCallback that shows the fragment's manufacturer-error dialog with the
 * chosen URL, offering to open it.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class ManufacturerErrorTask implements Runnable {
    final CountryCallback callback;
    final String url;

    ManufacturerErrorTask(CountryCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    public void run() {
        callback.fragment.showManufacturerError(true, url, callback.uuid);
    }
}
