/*
 * Handles OK in the password dialog for a listed network. It reads the SSID at the stored position
 * in the fragment's wifiList and the typed password, then asks WifiConfigHelper to join that
 * network; WifiConnectCallback binds on success.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmApSearchWifiRecvInfo;

import e7.WifiConfigHelper;

class WifiPasswordConfirmListener implements ConfirmListener {

    final BindApSearchWifiFragment fragment;
    final int position;
    final PwInfoDialog dialog;

    WifiPasswordConfirmListener(BindApSearchWifiFragment fragment, int position, PwInfoDialog dialog) {
        this.fragment = fragment;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        String ssid = ((XmApSearchWifiRecvInfo) fragment.wifiList.get(position)).getSSID();
        String password = dialog.getInputText();

        // Uses the same two flags as manual entry, and passes itself so the callback can reach the
        // fragment and position.
        WifiConfigHelper.connectWifi(fragment.activity, ssid, password, true, false, new WifiConnectCallback(this, ssid, password));
    }

}
