/*
 * Cancel handler for the cloud image dialog; it passes the camera id from its ShowCloudDialogTask
 * to the fragment's updateCloudInfo with both flags false.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

class CloudDialogCancelListener implements DialogCancelListener {
    final ShowCloudDialogTask task;

    public CloudDialogCancelListener(ShowCloudDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        task.fragment.updateCloudInfo(task.cameraId, false, false);
    }
}
