package com.pelrelio.activity.main;

import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.StoreStateChecker;
import com.xmcamera.core.model.XmDevice;

import remind.CloudRemindPrefs;

/**
 * Scans online devices for cloud state 105 and raises at most one dialog per run, unless the user
 * chose not to be reminded.
 */
class FragmentAlarmV3$CheckCloudTask implements Runnable {

    final FragmentAlarmV3 fragment;

    FragmentAlarmV3$CheckCloudTask(FragmentAlarmV3 alarmFragment) {
        fragment = alarmFragment;
    }

    @Override
    public void run() {
        for (int index = 0; index < fragment.devices.size(); index++) {
            MdXmDevice device = (MdXmDevice) fragment.devices.get(index);
            // debug messages are built but not logged
            new StringBuilder().append("checkTFCardAndCloud: devOnline=").append(device.isOnline());
            if (device.isOnline()) {
                XmDevice xmDevice = device.getDevInfo();
                int cameraId = xmDevice.getmCameraId();
                int cloudState = StoreStateChecker.getState(cameraId);
                new StringBuilder().append("checkTFCardAndCloud checkIsTFCloudEnable i: ").append(index)
                    .append(", uuid: ").append(xmDevice.getmUuid())
                    .append(", mCameraId: ").append(cameraId)
                    .append(", state: ").append(cloudState)
                    .append(", isRemind: ").append(CloudRemindPrefs.isNoRemind(fragment.activity));
                new StringBuilder().append("checkTFCardAndCloud checkIsTFCloudEnable i: ").append(index)
                    .append(", uuid: ").append(xmDevice.getmUuid())
                    .append(", mCameraId: ").append(cameraId)
                    .append(", state: ").append(cloudState)
                    .append(", isRemind: ").append(CloudRemindPrefs.isNoRemind(fragment.activity));
                // The return after the first match limits each run to one dialog, even when the
                // activity is gone and nothing is shown.
                if (cloudState == 105 && !CloudRemindPrefs.isNoRemind(fragment.activity)) {
                    // The activity may be null or finishing by now, and then no dialog is posted.
                    if (!(fragment.activity == null || fragment.activity.isFinishing())) {
                        fragment.activity.runOnUiThread(
                            new FragmentAlarmV3$CheckCloudTask$ShowCloudDialogTask(this, xmDevice, cameraId));
                    }
                    return;
                }
            }
        }
    }
}
