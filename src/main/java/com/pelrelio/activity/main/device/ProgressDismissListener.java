package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import hb.BindLogger;

/**
 * Used where a reply needs no follow-up. Both outcomes clear the timeout message and the loading dialog,
 * and only a failure shows a message.
 */
class ProgressDismissListener implements OnXmSimpleListener {
    final DeviceListActionHandler actionHandler;

    ProgressDismissListener(DeviceListActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void onErr(XmErrInfo info) {
        actionHandler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        actionHandler.fragment.activity.dismissLoadingDialog();
        BindLogger.show(actionHandler.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        actionHandler.fragment.handler.removeMessages(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut);
        actionHandler.fragment.activity.dismissLoadingDialog();
    }
}
