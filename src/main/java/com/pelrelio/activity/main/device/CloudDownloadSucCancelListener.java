/*
 * Dismissing the success image dialog updates the camera's cloud info through the task's callback
 * fragment.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

class CloudDownloadSucCancelListener implements DialogCancelListener {
    final CloudDownloadSucTask sucTask;

    public CloudDownloadSucCancelListener(CloudDownloadSucTask sucTask) {
        this.sucTask = sucTask;
    }

    @Override
    public void onCancel() {
        CloudDownloadCallback downloadCallback = sucTask.downloadCallback;
        // Cancel passes false last; the success confirm listener passes true there.
        downloadCallback.fragment.updateCloudInfo(downloadCallback.cameraId, false, false);
    }
}
