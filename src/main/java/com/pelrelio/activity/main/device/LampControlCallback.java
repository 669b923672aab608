package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import hb.BindLogger;

class LampControlCallback implements OnXmSimpleListener {

    final DeviceListActionHandler handler;
    final MdXmDevice device;
    final XmLampControl control;

    LampControlCallback(DeviceListActionHandler handler, MdXmDevice device, XmLampControl control) {
        this.handler = handler;
        this.device = device;
        this.control = control;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // cancel the pending timeout message
        handler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        // Failure removes the timeout message before hiding loading, so the user sees just one failure
        // message.
        handler.fragment.activity.hideLoading();
        BindLogger.showMessage(handler.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        // Same cleanup as onErr, so the timeout message cannot be handled after this result arrives. Only
        // success applies the control given at construction.
        handler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        handler.fragment.activity.hideLoading();
        handler.fragment.setIpcLedParams(device.getDevInfo().getmCameraId(), control, 3);
    }
}
