package wifiutil;

/**
 * Tells the hotspot of a device waiting to be added from other Wi-Fi networks by its name.
 */
public class WifiSsidUtils {
    /** Device hotspots are named with this prefix followed by the device's id. */
    public static final String DEVICE_AP_PREFIX = "IPC_";

    public static boolean isDeviceApSsid(String ssid) {
        return ssid != null && ssid.toUpperCase().startsWith(DEVICE_AP_PREFIX);
    }

    public static boolean isSelectedSsid(String ssid) {
        return isDeviceApSsid(ssid);
    }
}
