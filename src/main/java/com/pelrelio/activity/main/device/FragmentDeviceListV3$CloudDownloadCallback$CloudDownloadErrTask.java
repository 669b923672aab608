package com.pelrelio.activity.main.device;

import logging.Logger;

/**
 * Fallback when the download fails. It shows the info dialog, without the device name, in place of
 * the image dialog, and its buttons make the same updateCloudInfo calls.
 */
class FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask implements Runnable {
    final FragmentDeviceListV3$CloudDownloadCallback downloadCallback;

    public FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask(FragmentDeviceListV3$CloudDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        Logger.debug("showCloudDialog downLoad onErr: ");
        downloadCallback.fragment.showCloudInfoDialog(downloadCallback.cloudResult.getCloud(), new FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask$CloudDownloadErrConfirmListener(this), new FragmentDeviceListV3$CloudDownloadCallback$CloudDownloadErrTask$CloudDownloadErrCancelListener(this));
    }
}
