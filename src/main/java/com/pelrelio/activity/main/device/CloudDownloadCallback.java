/*
 * Listener for a cloud download started from the device list fragment. Success and error each post
 * a task to the activity's UI thread, CloudDownloadSucTask or CloudDownloadErrTask. The task gets
 * this callback, so it can read the fragment, the cloud result, the camera id and the device name.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

import logging.Logger;

class CloudDownloadCallback implements OnXmListener<Boolean> {
    final FragmentDeviceListV3 fragment;
    final XmCloudResult cloudResult;
    final int cameraId;
    final String deviceName;

    public CloudDownloadCallback(FragmentDeviceListV3 fragment, XmCloudResult cloudResult, int cameraId, String deviceName) {
        this.fragment = fragment;
        this.cloudResult = cloudResult;
        this.cameraId = cameraId;
        this.deviceName = deviceName;
    }

    @Override
    public void onSuc(Boolean aBoolean) {
        Logger.info("PwLog: ", "showCloudDialog downLoad onSuc: ");
        fragment.activity.runOnUiThread(new CloudDownloadSucTask(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // The XmErrInfo is not passed on; the error task receives only this callback's fields.
        fragment.activity.runOnUiThread(new CloudDownloadErrTask(this));
    }
}
