/*
 * Handles the reply to xmSetCombineAlarmState and hands both outcomes to the activity's UI thread
 * through runOnUiThread. Failure posts AlarmSetFailRunnable and success posts
 * AlarmSetSuccessRunnable, and each gets this listener so it can reach the camera id and the
 * activity.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

class AlarmSetListener implements OnXmSimpleListener {
    final AlarmQueryListener alarmQueryListener;

    AlarmSetListener(AlarmQueryListener alarmQueryListener) {
        this.alarmQueryListener = alarmQueryListener;
    }

    @Override
    public void onErr(XmErrInfo info) {
        alarmQueryListener.cameraInfoListener.actionHandler.fragment.activity.runOnUiThread(new AlarmSetFailRunnable(this));
    }

    @Override
    public void onSuc() {
        alarmQueryListener.cameraInfoListener.actionHandler.fragment.activity.runOnUiThread(new AlarmSetSuccessRunnable(this));
    }
}
