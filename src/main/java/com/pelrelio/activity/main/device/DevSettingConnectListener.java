/*
 * Handles the reply to a manager connection made before a device's settings open. Both outcomes
 * log, cancel the pending HANDLER_TimeOut message on the fragment handler, and close the loading
 * dialog. Failure then shows communication_failed. Success posts DevSettingOpenRunnable to
 * uiHandler, so openDeviceSetting runs there for the held device.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import hb.BindLogger;

import logging.Logger;

import z3.DeviceInfoFormatter;

class DevSettingConnectListener implements OnXmSimpleListener {
    final DeviceListActionHandler actionHandler;
    final MdXmDevice device;

    DevSettingConnectListener(DeviceListActionHandler actionHandler, MdXmDevice device) {
        this.actionHandler = actionHandler;
        this.device = device;
    }

    @Override
    public void onErr(XmErrInfo info) {
        // The error details are logged through DeviceInfoFormatter before the timeout message and the
        // dialog are cleared.
        Logger.print("FragmentDeviceListV3",
                "onToDevSetting xmSetMgrConnect onErr info: " + new DeviceInfoFormatter().format(info));
        // If this removal were left out, the pending timeout message would still be delivered
        // after the reply had been handled.
        actionHandler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        actionHandler.fragment.activity.dismissLoadingDialog();
        BindLogger.show(actionHandler.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        Logger.print("FragmentDeviceListV3", "onToDevSetting xmSetMgrConnect onSuc: 1");
        // The timeout message is cleared and the dialog dismissed before the settings screen opens.
        actionHandler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        actionHandler.fragment.activity.dismissLoadingDialog();
        // Opening is posted rather than called directly, so it runs on the thread behind uiHandler
        // after this callback returns.
        actionHandler.fragment.uiHandler.post(new DevSettingOpenRunnable(this));
    }
}
