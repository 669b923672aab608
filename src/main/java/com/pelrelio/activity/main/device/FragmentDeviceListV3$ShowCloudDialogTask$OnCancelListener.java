package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

/**
 * Cancel makes the same call as confirm, but with false as the third argument.
 */
class FragmentDeviceListV3$ShowCloudDialogTask$OnCancelListener implements DialogCancelListener {
    final FragmentDeviceListV3$ShowCloudDialogTask task;

    public FragmentDeviceListV3$ShowCloudDialogTask$OnCancelListener(FragmentDeviceListV3$ShowCloudDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        task.fragment.updateCloudInfo(task.cameraId, false, false);
    }
}
