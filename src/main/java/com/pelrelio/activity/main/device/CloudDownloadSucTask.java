/*
 * When run, shows the cloud image dialog with the download callback's device name and cloud
 * result.
 */
package com.pelrelio.activity.main.device;

class CloudDownloadSucTask implements Runnable {
    final CloudDownloadCallback downloadCallback;

    public CloudDownloadSucTask(CloudDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        // Both listeners hold this task to reach its callback.
        downloadCallback.fragment.showCloudImageDialog(downloadCallback.deviceName, downloadCallback.cloudResult.getCloud(), new CloudDownloadSucConfirmListener(this),
                new CloudDownloadSucCancelListener(this));
    }
}
