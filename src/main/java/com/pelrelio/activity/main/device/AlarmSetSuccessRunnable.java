/*
 * Runs on the UI thread after the combined alarm state is written. It closes the loading dialog,
 * then posts an AlarmStateEvent on the app event bus carrying the camera id held by
 * AlarmQueryListener.
 */
package com.pelrelio.activity.main.device;

import event.AlarmStateEvent;

class AlarmSetSuccessRunnable implements Runnable {
    final AlarmSetListener alarmSetListener;

    AlarmSetSuccessRunnable(AlarmSetListener alarmSetListener) {
        this.alarmSetListener = alarmSetListener;
    }

    @Override
    public void run() {
        alarmSetListener.alarmQueryListener.cameraInfoListener.actionHandler.fragment.activity.dismissLoadingDialog();
        AlarmStateEvent refreshEvent = new AlarmStateEvent();
        refreshEvent.setCameraId(alarmSetListener.alarmQueryListener.cameraId);
        bus.AppEventBus.getInstance().post(refreshEvent);
    }
}
