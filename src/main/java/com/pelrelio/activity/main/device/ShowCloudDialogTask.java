/*
 * Runnable that shows the cloud image dialog for one camera with the device name and the result's
 * cloud value. Its confirm and cancel listeners both read this task's fragment and camera id.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmCloudResult;

class ShowCloudDialogTask implements Runnable {
    final FragmentDeviceListV3 fragment;
    final String deviceName;
    final XmCloudResult cloudResult;
    final int cameraId;

    public ShowCloudDialogTask(FragmentDeviceListV3 fragment, String deviceName, XmCloudResult cloudResult, int cameraId) {
        this.fragment = fragment;
        this.deviceName = deviceName;
        this.cloudResult = cloudResult;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        fragment.showCloudImageDialog(deviceName, cloudResult.getCloud(), new CloudDialogConfirmListener(this), new CloudDialogCancelListener(this));
    }
}
