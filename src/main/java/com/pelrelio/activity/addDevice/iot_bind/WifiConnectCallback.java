/*
 * Passes a successful Wi-Fi connect back to the fragment: onSuccess calls bindWithAp with the
 * confirm listener's list position plus the SSID and password captured for that attempt.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import wificonfig.WifiConnectListener;

class WifiConnectCallback implements WifiConnectListener {

    final WifiPasswordConfirmListener listener;

    final String ssid;
    final String password;


    WifiConnectCallback(WifiPasswordConfirmListener confirmListener, final String ssid, final String password) {
        this.listener = confirmListener;
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void onSuccess() {
        listener.fragment.bindWithAp(listener.position, ssid, password);
    }
}
