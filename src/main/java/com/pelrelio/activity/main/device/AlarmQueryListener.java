/*
 * Receives a camera's switch-alarm state and writes it back as a combined alarm state. On success
 * it wraps the reply in XmCombineAlarmInfo, sets the camera and the current account on it, and
 * passes it to xmSetCombineAlarmState with an AlarmSetListener that carries the chain on. On error
 * it posts AlarmQueryFailRunnable to the UI thread.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmAlarmInfo;
import com.xmcamera.core.model.XmCombineAlarmInfo;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.OnXmListener;

class AlarmQueryListener implements OnXmListener<XmAlarmInfo> {
    final CameraInfoListener cameraInfoListener;
    final int cameraId;

    AlarmQueryListener(CameraInfoListener cameraInfoListener, int cameraId) {
        this.cameraInfoListener = cameraInfoListener;
        this.cameraId = cameraId;
    }

    @Override
    public void onSuc(XmAlarmInfo alarmInfo) {
        XmCombineAlarmInfo combineInfo = new XmCombineAlarmInfo(alarmInfo);
        int userId = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
        // Passes back the level the combined info already reports, together with this camera, the
        // current account's user id and two false flags.
        combineInfo.initCombine(cameraId, userId, combineInfo.getCombineAlarmLevel(), false, false);
        cameraInfoListener.actionHandler.fragment.xmSystem.xmGetInfoManager(cameraId)
                .xmSetCombineAlarmState(combineInfo, new AlarmSetListener(this));
    }

    @Override
    public void onErr(XmErrInfo info) {
        cameraInfoListener.actionHandler.fragment.activity.runOnUiThread(new AlarmQueryFailRunnable(this));
    }
}
