/*
 * Result listener for deleting a camera. On success it posts RefreshAfterDeleteTask to the UI
 * thread, removes the device from the fragment's data and 4G change cache, tells the monitor if
 * one is set, and hides the loading indicator. On failure it hides the indicator and shows a toast
 * unless handleXmErr handled the error.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import hb.BindLogger;

import logging.Logger;

class DeleteDeviceCallback implements OnXmSimpleListener {

    final FragmentDeviceListV3 fragment;
    final int cameraId;
    final String deviceName;
    final XmDevice device;

    public DeleteDeviceCallback(FragmentDeviceListV3 fragment, int cameraId, String deviceName, XmDevice device) {
        this.fragment = fragment;
        this.cameraId = cameraId;
        this.deviceName = deviceName;
        this.device = device;
    }

    @Override
    public void onErr(XmErrInfo info) {
        fragment.activity.dismissLoading();
        Logger.debug("err:" + info.errCode);
        Logger.debug("FragmentDeviceListV3", "xmDeleteDevice onErr info.errCode: " + info.errCode);
        if (!fragment.activity.handleXmErr(info.errId, info.errCode)) {
            BindLogger.showToast(fragment.activity, R.string.delete_camera_failed);
        }
    }

    @Override
    public void onSuc() {
        Logger.debug("===onSuc===");
        // When called off the UI thread, deleteDeviceUI is only queued here, so the data removals
        // below can happen before it runs.
        fragment.activity.runOnUiThread(new RefreshAfterDeleteTask(this));
        fragment.removeDevice(cameraId, deviceName);
        fragment.remove4GChangeCache(cameraId, device.getmUuid());
        if (fragment.monitor != null) {
            fragment.monitor.onDeviceRemoved(cameraId);
        }
        fragment.activity.dismissLoading();
    }
}
