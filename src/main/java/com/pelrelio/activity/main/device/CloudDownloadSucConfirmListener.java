/*
 * Confirming the success image dialog updates the camera's cloud info through the task's callback
 * fragment.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;

class CloudDownloadSucConfirmListener implements ConfirmListener {
    final CloudDownloadSucTask sucTask;

    public CloudDownloadSucConfirmListener(CloudDownloadSucTask sucTask) {
        this.sucTask = sucTask;
    }

    @Override
    public void onConfirm() {
        CloudDownloadCallback downloadCallback = sucTask.downloadCallback;
        // Same call as the cancel path, but with a true last flag.
        downloadCallback.fragment.updateCloudInfo(downloadCallback.cameraId, false, true);
    }
}
