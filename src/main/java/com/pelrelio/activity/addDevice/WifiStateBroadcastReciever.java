/*
 * Turns Wi-Fi on/off and connectivity broadcasts into boolean callbacks on one listener. Callers
 * set the listener, call register, and later call unregister on the same receiver.
 */
package com.pelrelio.activity.addDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Tells its listener when Wi-Fi is switched on or off and when the phone's Wi-Fi connection comes or goes.
 */
public class WifiStateBroadcastReciever extends BroadcastReceiver {

    public interface WifiStateListener {
        void onWifiEnableChanged(boolean isWifiEnable);

        void onWifiConnectivityChanged(boolean isConnected);
    }

    private final Context context;
    private WifiStateListener listener;

    public WifiStateBroadcastReciever(Context context) {
        // Keeping the application context lets the receiver outlive the screen that built it, and
        // register and unregister then use the same context.
        this.context = context.getApplicationContext();
    }

    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        // Android throws IllegalArgumentException when the receiver is not currently registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Broadcasts that arrive before setListener are dropped, not queued.
        if (listener == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Transitional states such as enabling, disabling or unknown are skipped, so the
            // listener hears only a settled on or off.
            if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                listener.onWifiEnableChanged(state == WifiManager.WIFI_STATE_ENABLED);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Any connectivity change, including one on mobile data, reports the Wi-Fi connection
            // again; a missing Wi-Fi entry counts as not connected.
            listener.onWifiConnectivityChanged(wifi != null && wifi.isConnected());
        }
    }
}
