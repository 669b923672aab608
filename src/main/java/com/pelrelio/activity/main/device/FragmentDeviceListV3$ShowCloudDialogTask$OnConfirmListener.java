package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;

/**
 * Confirm in the cloud image dialog calls updateCloudInfo with true as the third argument.
 */
class FragmentDeviceListV3$ShowCloudDialogTask$OnConfirmListener implements ConfirmListener {
    final FragmentDeviceListV3$ShowCloudDialogTask task;

    public FragmentDeviceListV3$ShowCloudDialogTask$OnConfirmListener(FragmentDeviceListV3$ShowCloudDialogTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        task.fragment.updateCloudInfo(task.cameraId, false, true);
    }
}
