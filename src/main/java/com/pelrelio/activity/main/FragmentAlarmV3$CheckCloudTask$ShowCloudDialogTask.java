package com.pelrelio.activity.main;

import com.pelrelio.R;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmDevice;

import java.util.Locale;

class FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask implements Runnable {

    final FragmentAlarmV3$CheckCloudTask checkTask;
    final XmDevice device;
    final int cameraId;

    FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask(FragmentAlarmV3$CheckCloudTask checkCloudTask,
                                                       XmDevice device, int i) {
        checkTask = checkCloudTask;
        this.device = device;
        cameraId = i;
    }

    @Override
    public void run() {
        // Skipped while a dialog is already showing, so repeated checks don't stack dialogs; a
        // dismissed dialog is replaced with a new one.
        if (checkTask.fragment.pwInfoDialog2 == null || !checkTask.fragment.pwInfoDialog2.isShowing()) {
            checkTask.fragment.pwInfoDialog2 = new PwInfoDialog(checkTask.fragment.activity);
            checkTask.fragment.pwInfoDialog2.setContent(String.format(Locale.getDefault(),
            	checkTask.fragment.activity.getString(R.string.str_cant_record_buy_cloud), device.getmName()));
            checkTask.fragment.pwInfoDialog2.setCancelText(R.string.not_remind_again,
                new FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask$NeverRemindListener(this));
            checkTask.fragment.pwInfoDialog2.setOkText(R.string.confirm,
                new FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask$ConfirmDialogListener(this));
            // Back and outside taps can't close it, so one of the two buttons has to be chosen.
            checkTask.fragment.pwInfoDialog2.setCancelable(false);
            checkTask.fragment.pwInfoDialog2.show();
        }
    }
}
