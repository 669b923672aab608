/*
 * Posted by DevSettingConnectListener after a successful connection. It opens the settings screen
 * for the device that listener holds.
 */
package com.pelrelio.activity.main.device;

class DevSettingOpenRunnable implements Runnable {
    final DevSettingConnectListener connectListener;

    DevSettingOpenRunnable(DevSettingConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void run() {
        connectListener.actionHandler.fragment.openDeviceSetting(connectListener.device);
    }
}
