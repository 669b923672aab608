package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;

/**
 * Confirm after a failed download has the same effect as confirm in the image dialog: the third
 * argument is true.
 */
class FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask$CloudDownloadErrConfirmListener implements ConfirmListener {
    final FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask errTask;

    public FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask$CloudDownloadErrConfirmListener(FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask errTask) {
        this.errTask = errTask;
    }

    @Override
    public void onConfirm() {
        FragmentDeviceListV3$CloudDownloadCallback downloadCallback = errTask.downloadCallback;
        downloadCallback.fragment.updateCloudInfo(downloadCallback.cameraId, false, true);
    }
}
