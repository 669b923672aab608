/*
 * Starts a two-step query chain: on getting the camera's TF card list, it requests the camera
 * version and passes the list to CameraFeatureCallback, which finishes the flow. On failure it
 * hides loading, passes the error id and code to handleXmError and shows a connect_timeout notice.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmTFCard;
import com.xmcamera.core.sysInterface.OnXmListener;

import hb.BindLogger;

import java.util.List;

class TFCardListCallback implements OnXmListener<List<XmTFCard>> {

    final DeviceListActionHandler handler;
    final MdXmDevice device;

    TFCardListCallback(DeviceListActionHandler handler, MdXmDevice device) {
        this.handler = handler;
        this.device = device;
    }

    @Override
    public void onSuc(List<XmTFCard> xmTFCards) {
        // Loading stays visible here; CameraFeatureCallback hides it once the version result
        // arrives.
        handler.fragment.xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCameraVersion(
                new CameraFeatureCallback(this, xmTFCards));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        handler.fragment.activity.hideLoading();
        handler.fragment.activity.handleXmError(xmErrInfo.errId, xmErrInfo.errCode);
        BindLogger.showNotice(handler.fragment.activity, R.string.connect_timeout);
    }
}
