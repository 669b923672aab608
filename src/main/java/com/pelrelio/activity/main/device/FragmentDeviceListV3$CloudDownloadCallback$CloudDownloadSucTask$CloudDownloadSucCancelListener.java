package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

/**
 * Cancel after a successful download passes false as the third argument. The second argument is
 * false on every dialog path.
 */
class FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask$CloudDownloadSucCancelListener implements DialogCancelListener {
    final FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask sucTask;

    public FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask$CloudDownloadSucCancelListener(FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask sucTask) {
        this.sucTask = sucTask;
    }

    @Override
    public void onCancel() {
        FragmentDeviceListV3$CloudDownloadCallback downloadCallback = sucTask.downloadCallback;
        downloadCallback.fragment.updateCloudInfo(downloadCallback.cameraId, false, false);
    }
}
