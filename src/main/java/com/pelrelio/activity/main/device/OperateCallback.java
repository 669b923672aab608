/*
 * Result listener for an operation on one camera; both outcomes hide the loading indicator.
 * Success posts a DeleteDeviceUiRunnable to the UI thread of the activity held by
 * AppContextHolder. An error shows a toast unless handleXmErr handled it.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import hb.BindLogger;

class OperateCallback implements OnXmSimpleListener {
    final FragmentDeviceListV3 fragment;
    final int cameraId;

    public OperateCallback(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        fragment.activity.dismissLoading();
        if (!fragment.activity.handleXmErr(xmErrInfo.errId, xmErrInfo.errCode)) {
            BindLogger.showToast(fragment.activity, R.string.operate_err);
        }
    }

    @Override
    public void onSuc() {
        fragment.activity.dismissLoading();
        AppContextHolder.get().getActivity().runOnUiThread(new DeleteDeviceUiRunnable(this));
    }
}
