package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;

/**
 * Confirm after a successful download calls updateCloudInfo with true as the third argument, the
 * same as every other confirm path.
 */
class FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask$CloudDownloadSucConfirmListener implements ConfirmListener {
    final FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask sucTask;

    public FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask$CloudDownloadSucConfirmListener(FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask sucTask) {
        this.sucTask = sucTask;
    }

    @Override
    public void onConfirm() {
        FragmentDeviceListV3$CloudDownloadCallback downloadCallback = sucTask.downloadCallback;
        downloadCallback.fragment.updateCloudInfo(downloadCallback.cameraId, false, true);
    }
}
