/*
 * Dismissing the download-error dialog updates the camera's cloud info through the task's callback
 * fragment.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

class CloudDownloadErrCancelListener implements DialogCancelListener {
    final CloudDownloadErrTask errTask;

    public CloudDownloadErrCancelListener(CloudDownloadErrTask errTask) {
        this.errTask = errTask;
    }

    @Override
    public void onCancel() {
        CloudDownloadCallback downloadCallback = errTask.downloadCallback;
        // Cancel passes false as the last flag; the matching confirm listener passes true there.
        downloadCallback.fragment.updateCloudInfo(downloadCallback.cameraId, false, false);
    }
}
