/*
 * Posted to the UI thread when writing the combined alarm state fails. It closes the loading
 * dialog and shows no message.
 */
package com.pelrelio.activity.main.device;

class AlarmSetFailRunnable implements Runnable {
    final AlarmSetListener alarmSetListener;

    AlarmSetFailRunnable(AlarmSetListener alarmSetListener) {
        this.alarmSetListener = alarmSetListener;
    }

    @Override
    public void run() {
        alarmSetListener.alarmQueryListener.cameraInfoListener.actionHandler.fragment.activity.dismissLoadingDialog();
    }
}
