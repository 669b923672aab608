/*
 * Confirming the download-error dialog updates the camera's cloud info through the task's callback
 * fragment.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;

class CloudDownloadErrConfirmListener implements ConfirmListener {
    final CloudDownloadErrTask errTask;

    public CloudDownloadErrConfirmListener(CloudDownloadErrTask errTask) {
        this.errTask = errTask;
    }

    @Override
    public void onConfirm() {
        CloudDownloadCallback downloadCallback = errTask.downloadCallback;
        // Differs from the cancel path only in its true last flag.
        downloadCallback.fragment.updateCloudInfo(downloadCallback.cameraId, false, true);
    }
}
