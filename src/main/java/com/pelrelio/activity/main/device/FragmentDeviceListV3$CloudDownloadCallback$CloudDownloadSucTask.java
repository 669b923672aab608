package com.pelrelio.activity.main.device;

/**
 * Runs on the UI thread after the download reports success. It shows the image dialog with the
 * device name and the cloud result given at construction.
 */
class FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask implements Runnable {
    final FragmentDeviceListV3$CloudDownloadCallback downloadCallback;

    public FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask(FragmentDeviceListV3$CloudDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        downloadCallback.fragment.showCloudImageDialog(downloadCallback.deviceName, downloadCallback.cloudResult.getCloud(), new FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask$CloudDownloadSucConfirmListener(this),
                new FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadSucTask$CloudDownloadSucCancelListener(this));
    }
}
