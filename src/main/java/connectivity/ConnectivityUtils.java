package connectivity;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import logging.Logger;

/** The phone's Wi-Fi settings and network state. */
public class ConnectivityUtils {
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWifiSettings(Fragment fragment) {
        fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /** Before a new bind: the phone goes back to its normal network (no binding to a camera's AP). */
    public static void reset(Fragment fragment) {
        Context context = fragment.getContext();
        if (context != null) {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.bindProcessToNetwork(null);
            }
        }
    }

    /** Logs the network state (Wi-Fi, mobile, none). */
    public static void notifyNetworkState(Context context) {
        Logger.log("ConnectivityUtils", "network state: " + netstate.WifiStateUtils.getState(context));
    }
}
