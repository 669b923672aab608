/*
 * Runs on the UI thread after the switch-alarm query fails. It closes the loading dialog and then
 * shows the iot_get_fail string, reaching the activity through the listener chain.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;

import hb.BindLogger;

class AlarmQueryFailRunnable implements Runnable {
    final AlarmQueryListener alarmQueryListener;

    AlarmQueryFailRunnable(AlarmQueryListener alarmQueryListener) {
        this.alarmQueryListener = alarmQueryListener;
    }

    @Override
    public void run() {
        alarmQueryListener.cameraInfoListener.actionHandler.fragment.activity.dismissLoadingDialog();
        BindLogger.show(alarmQueryListener.cameraInfoListener.actionHandler.fragment.activity, R.string.iot_get_fail);
    }
}
