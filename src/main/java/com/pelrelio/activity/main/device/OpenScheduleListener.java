/*
 * Handles a reply before a device's schedule screen opens. Both outcomes close the loading dialog.
 * Failure shows communication_failed, and success calls openSchedule for the held device. Unlike
 * the lamp and settings listeners, it does not remove the HANDLER_TimeOut message.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import hb.BindLogger;

class OpenScheduleListener implements OnXmSimpleListener {
    final DeviceListActionHandler actionHandler;
    final MdXmDevice device;

    OpenScheduleListener(DeviceListActionHandler actionHandler, MdXmDevice device) {
        this.actionHandler = actionHandler;
        this.device = device;
    }

    @Override
    public void onErr(XmErrInfo info) {
        actionHandler.fragment.activity.dismissLoadingDialog();
        BindLogger.show(actionHandler.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        actionHandler.fragment.activity.dismissLoadingDialog();
        actionHandler.fragment.openSchedule(device);
    }
}
