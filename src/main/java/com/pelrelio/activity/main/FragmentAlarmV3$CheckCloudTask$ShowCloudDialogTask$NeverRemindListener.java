package com.pelrelio.activity.main;

import com.pelrelio.widget.dialog.DialogCancelListener;

import remind.CloudRemindPrefs;

/**
 * Cancel button of the cloud dialog. It stores the no-remind preference, and CheckCloudTask then
 * stops showing the dialog.
 */
class FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask$NeverRemindListener implements DialogCancelListener {

    final FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask dialogTask;

    FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask$NeverRemindListener(FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask showCloudDialogTask) {
        dialogTask = showCloudDialogTask;
    }

    @Override
    public void onCancel() {
        CloudRemindPrefs.setNoRemind(
            dialogTask.checkTask.fragment.activity, true);
    }
}
