// Stand-in for the camera SDK's model of one network a camera found (not served by any registry).
package com.xmcamera.core.model;

public class XmApSearchWifiRecvInfo {
    private final String ssid;
    private final String bssid;
    private final int rssi;

    public XmApSearchWifiRecvInfo(String ssid, String bssid, int rssi) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.rssi = rssi;
    }

    public String getSSID() {
        return ssid;
    }

    public String getBSSID() {
        return bssid;
    }

    /** Signal level 0..5. */
    public int getRSSI() {
        return rssi;
    }
}
