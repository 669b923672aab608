/*
 * getState reads the active network from ConnectivityManager and maps it to 0, 1 or -1.
 * getConnectionState is another name for it, and registerConnectivityReceiver subscribes a
 * receiver to connectivity-change broadcasts.
 */
package netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The phone's connection: 0 = Wi-Fi, 1 = mobile data, -1 = none. */
public class WifiStateUtils {
    public static int getState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than Wi-Fi, such as ethernet, also counts as 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
    }

    public static int getConnectionState(Context context) {
        return getState(context);
    }

    public static void registerConnectivityReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
