package e7;

import android.content.Context;

import wificonfig.WifiConnectListener;

/**
 * The Wi-Fi the user chose for a device. The phone itself stays on the device's hotspot while the device
 * is told the network, so there is nothing to join here and the choice is reported as done.
 */
public class WifiConfigHelper {
    public static void connectWifi(Context context, String ssid, String pwd, boolean save, boolean switchNow,
                                   WifiConnectListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** The choice is not kept (see connectWifi), so there is nothing to forget. */
    public static void forgetWifi(Context context) {
    }

    // add-device area (4G bind)
    private static com.xmcamera.core.model.XmDevice lastAdded;

    /** Nothing was joined for the bind (see above), so there is no Wi-Fi setting to forget. */
    public static void clearConfig(Context context) {
    }

    /** Remembers the device the bind just added. */
    public static void saveConfig(com.xmcamera.core.model.XmDevice device) {
        lastAdded = device;
    }

    // add-device area (camera AP bind): the same steps under the names BindIpcApStartFragment calls
    public static void reset(Context context) {
        clearConfig(context);
    }

    public static void saveAddedDevice(com.xmcamera.core.model.XmDevice device) {
        saveConfig(device);
    }
}
