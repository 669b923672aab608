/*
 * Reads the phone's connection from ConnectivityManager and WifiManager through the application
 * context, so holding a BindHelper does not keep an activity. Each Wi-Fi getter first checks that
 * the active network is a connected Wi-Fi network and returns "" otherwise, so callers on mobile
 * data or offline get an empty string rather than null. The alias methods return exactly what
 * getSsid, getBssid and isConnected return.
 */
package hb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The phone's network: Wi-Fi (its SSID and BSSID) or mobile data. */
public class BindHelper {
    private final Context context;

    public BindHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    private NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service counts as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private WifiInfo wifi() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The SSID without quotes, or "" when not on Wi-Fi. */
    public String getSsid() {
        if (!isWifiConnected()) {
            return "";
        }
        WifiInfo info = wifi();
        String ssid = info == null ? null : info.getSSID();
        // Android reports "<unknown ssid>" when the name can't be read, and that case also gives
        // "".
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // getSSID wraps a UTF-8 name in double quotes, and every quote is removed, so
        // "\"HomeNet\"" becomes HomeNet.
        return ssid.replace("\"", "");
    }

    public String getCurrentSsid() {
        return getSsid();
    }

    public String getWifiSsid() {
        return getSsid();
    }

    public String getBssid() {
        if (!isWifiConnected()) {
            return "";
        }
        WifiInfo info = wifi();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    public String getWifiBSSID() {
        return getBssid();
    }

    public boolean isConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public boolean isActive() {
        return isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = active();
        // Only the active network's type is compared, so when Wi-Fi and mobile are both up, only
        // the one Android is using counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobileNetworkAvailable() {
        NetworkInfo info = active();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
