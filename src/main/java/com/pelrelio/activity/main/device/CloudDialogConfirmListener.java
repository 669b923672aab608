/*
 * Confirm handler for the cloud image dialog; it calls the fragment's updateCloudInfo for the
 * task's camera with true as the last flag, where the cancel listener passes false.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;

class CloudDialogConfirmListener implements ConfirmListener {
    final ShowCloudDialogTask task;

    public CloudDialogConfirmListener(ShowCloudDialogTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        task.fragment.updateCloudInfo(task.cameraId, false, true);
    }
}
