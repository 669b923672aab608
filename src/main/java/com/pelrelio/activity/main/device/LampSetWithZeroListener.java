/*
 * Handles the device's reply to a lamp-control request for the held device and differs from the
 * one and two variants only in the value passed to setIpcLedParams. On either outcome it cancels
 * HANDLER_TimeOut and closes the loading dialog. An error adds the communication_failed message.
 * Success hands the camera id, the stored XmLampControl and 0 to the fragment.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import hb.BindLogger;

class LampSetWithZeroListener implements OnXmSimpleListener {
    final DeviceListActionHandler actionHandler;
    final MdXmDevice device;
    final XmLampControl lampControl;

    LampSetWithZeroListener(DeviceListActionHandler actionHandler, MdXmDevice device, XmLampControl control) {
        this.actionHandler = actionHandler;
        this.device = device;
        this.lampControl = control;
    }

    @Override
    public void onErr(XmErrInfo info) {
        // The timeout message is removed on both outcomes, before the dialog closes, so it is no longer
        // pending once the reply arrives.
        actionHandler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        actionHandler.fragment.activity.dismissLoadingDialog();
        BindLogger.show(actionHandler.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        actionHandler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        actionHandler.fragment.activity.dismissLoadingDialog();
        // This is reached only after the device accepts the request. The camera id comes from the
        // device's info at that moment.
        actionHandler.fragment.setIpcLedParams(device.getDevInfo().getmCameraId(), lampControl, 0);
    }
}
