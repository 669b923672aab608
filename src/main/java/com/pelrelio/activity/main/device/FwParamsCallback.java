/*
 * Result of FwParamsTask's firmware parameter query. Success does nothing. A failure calls the
 * fragment's scheduleCameraRefresh for the camera while pendingRefreshCount is below 3.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFwParams;
import com.xmcamera.core.sysInterface.OnXmListener;

class FwParamsCallback implements OnXmListener<XmFwParams> {
    final FwParamsTask task;

    public FwParamsCallback(FwParamsTask task) {
        this.task = task;
    }

    @Override
    public void onSuc(XmFwParams params) {
        // Only failures lead to another refresh.
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        if (task.fragment.pendingRefreshCount < 3) {
            task.fragment.scheduleCameraRefresh(task.cameraId);
        }
    }
}
