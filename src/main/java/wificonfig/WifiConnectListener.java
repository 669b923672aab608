/*
 * Declares a single no-argument callback, onSuccess, and nothing else.
 */
package wificonfig;

public interface WifiConnectListener {
    void onSuccess();
}
