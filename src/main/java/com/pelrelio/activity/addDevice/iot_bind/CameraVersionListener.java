/*
 * Receives the camera version that handleDeviceReady requests and decides what the fragment shows
 * next. A reply that passes ResultChecker.check(0, str) posts VersionCheckPassedRunnable to the
 * fragment's UI handler, and any other reply posts VersionCheckFailedRunnable; both hide loading
 * first. Errors re-query with this same listener while retries remain; after that, loading is
 * hidden and VersionQueryErrorRunnable is posted. Each runnable receives this listener, with its
 * fragment, device and needUnion fields.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import com.pelrelio.myutil.ResultChecker;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.OnXmListener;

class CameraVersionListener implements OnXmListener<String> {
    final BindIpcApStartFragment fragment;
    final IXmInfoManager manager;
    final XmDevice device;
    final boolean needUnion;
    int retriesLeft;

    CameraVersionListener(BindIpcApStartFragment fragment, IXmInfoManager manager, XmDevice device, boolean needUnion) {
        this.fragment = fragment;
        this.manager = manager;
        this.device = device;
        this.needUnion = needUnion;
        this.retriesLeft = 3;
    }

    @Override
    public void onSuc(String str) {
        this.fragment.activity.hideLoading();
        new StringBuilder().append("onSuc: ").append(ResultChecker.check(0, str));
        if (ResultChecker.check(0, str)) {
            this.fragment.uiHandler.post(new VersionCheckPassedRunnable(this));
        } else {
            this.fragment.uiHandler.post(new VersionCheckFailedRunnable(this));
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        new StringBuilder().append("xmGetInfoManager_onErr: ").append(xmErrInfo.toString());
        // retriesLeft starts at 3 and is read before the decrement. Errors with 3, 2 and 1 left
        // re-query; the fourth error, with 0 left, gives up, for four queries in all.
        int remaining = this.retriesLeft;
        this.retriesLeft = remaining - 1;
        if (remaining > 0) {
            this.manager.xmGetCameraVersion(this);
        } else {
            this.fragment.activity.hideLoading();
            this.fragment.uiHandler.post(new VersionQueryErrorRunnable(this));
        }
    }
}
