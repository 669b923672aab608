package com.pelrelio.activity.main;

import com.pelrelio.widget.dialog.ConfirmListener;

/**
 * OK button of the cloud dialog; it starts a version check for the camera the dialog was raised
 * for.
 */
class FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask$ConfirmDialogListener implements ConfirmListener {

    final FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask dialogTask;

    FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask$ConfirmDialogListener(FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask showCloudDialogTask) {
        dialogTask = showCloudDialogTask;
    }

    @Override
    public void onConfirm() {
        dialogTask.checkTask.fragment.checkCameraVersion(dialogTask.cameraId);
    }
}
