package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

/**
 * Cancel after a failed download matches the other cancel paths: the third argument is false.
 */
class FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask$CloudDownloadErrCancelListener implements DialogCancelListener {
    final FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask errTask;

    public FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask$CloudDownloadErrCancelListener(FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask errTask) {
        this.errTask = errTask;
    }

    @Override
    public void onCancel() {
        FragmentDeviceListV3$CloudDownloadCallback downloadCallback = errTask.downloadCallback;
        downloadCallback.fragment.updateCloudInfo(downloadCallback.cameraId, false, false);
    }
}
