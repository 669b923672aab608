/*
 * Posted by ManufacturerCallback when a non-blank URL is found; on the UI handler it opens the
 * fragment's manufacturer error dialog with the switch option on, passing that URL and the
 * callback's uuid.
 */
package com.pelrelio.activity.addDevice.iot_bind;

class ManufacturerErrorRunnable implements Runnable {
    final ManufacturerCallback callback;
    final String candidate;

    ManufacturerErrorRunnable(ManufacturerCallback callback, String str) {
        this.callback = callback;
        this.candidate = str;
    }

    @Override
    public void run() {
        ManufacturerCallback cb = this.callback;
        cb.fragment.showManufacturerError(true, this.candidate, cb.uuid);
    }
}
