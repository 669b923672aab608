/*
 * Handles the device's reply to a lamp-control request. Failure cancels the timeout message,
 * closes the loading dialog and shows communication_failed. Success does the same first two steps
 * and then applies the camera id and the held XmLampControl through setIpcLedParams.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import hb.BindLogger;

/**
 * Sends the held lamp control to the fragment with 2 once the device accepts. Like the zero and
 * one variants, it removes the timeout message (HANDLER_TimeOut).
 */
class LampSetWithTwoListener implements OnXmSimpleListener {
    final DeviceListActionHandler actionHandler;
    final MdXmDevice device;
    final XmLampControl lampControl;

    LampSetWithTwoListener(DeviceListActionHandler actionHandler, MdXmDevice device, XmLampControl control) {
        this.actionHandler = actionHandler;
        this.device = device;
        this.lampControl = control;
    }

    @Override
    public void onErr(XmErrInfo info) {
        // Removing the timeout before dismissing the dialog keeps HANDLER_TimeOut from being
        // delivered after the reply has already been handled.
        actionHandler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        actionHandler.fragment.activity.dismissLoadingDialog();
        BindLogger.show(actionHandler.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        actionHandler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        actionHandler.fragment.activity.dismissLoadingDialog();
        // The camera id is read from the device when the reply arrives, not stored when the
        // listener is built.
        actionHandler.fragment.setIpcLedParams(device.getDevInfo().getmCameraId(), lampControl, 2);
    }
}
