/*
 * When run, shows the cloud info dialog for the download callback's cloud result.
 */
package com.pelrelio.activity.main.device;

import logging.Logger;

class CloudDownloadErrTask implements Runnable {
    final CloudDownloadCallback downloadCallback;

    public CloudDownloadErrTask(CloudDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        Logger.debug("showCloudDialog downLoad onErr: ");
        // Both listeners keep this task to reach its callback's fragment and camera id.
        downloadCallback.fragment.showCloudInfoDialog(downloadCallback.cloudResult.getCloud(), new CloudDownloadErrConfirmListener(this), new CloudDownloadErrCancelListener(this));
    }
}
