/*
 * Fetches the LED control mode for one camera's list item. On success it stores lamp control value
 * 1 in the item and sends the fragment's refresh message. An error also sends that message, then
 * reissues the query through LedParamsRetryTask on the work handler one second later.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.sysInterface.OnXmListener;

import logging.Logger;

import devicelist.DeviceListItem;

class LedParamsCallback implements OnXmListener<XmLampControl> {
    final FragmentDeviceListV3 fragment;
    final XmDevice device;
    final DeviceListItem item;
    /**
     * Points at this object, so a retry reuses the same listener and the same retryCount.
     */
    OnXmListener callback;

    int retryCount = 3;

    public LedParamsCallback(FragmentDeviceListV3 fragment, XmDevice device, DeviceListItem item) {
        this.fragment = fragment;
        this.device = device;
        this.item = item;
        callback = this;
    }

    @Override
    public void onSuc(XmLampControl params) {
        Logger.debug("FragmentDeviceListV3", "xmGetIPCledCommomparas mLedCtrlMode:" + params.getValue(1));
        item.mLedCtrlMode = params.getValue(1);
        fragment.handler.sendEmptyMessage(FragmentDeviceListV3.DeviceListHandler.HANDLER_NOTIFY_REFRESHSIM);
    }

    @Override
    public void onErr(XmErrInfo info) {
        Logger.debug("FragmentDeviceListV3", "xmGetIPCledCommomparas onErr:" + info.errCode);
        fragment.handler.sendEmptyMessage(FragmentDeviceListV3.DeviceListHandler.HANDLER_NOTIFY_REFRESHSIM);
        // This is a post-decrement from 3, so the checks see 3, 2 and 1 and retry three times; the
        // fourth failure sees 0 and stops.
        if (retryCount-- > 0) {
            fragment.workHandler.postDelayed(new LedParamsRetryTask(this), 1000L);
        }
    }
}
