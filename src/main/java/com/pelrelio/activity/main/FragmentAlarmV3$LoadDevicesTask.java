package com.pelrelio.activity.main;

import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.sys.y_2;

import java.util.Calendar;

import search.AlarmSearchTask;

/**
 * Starts one alarm search per device. The reset flag decides whether each item's previous results
 * are cleared first.
 */
class FragmentAlarmV3$LoadDevicesTask implements Runnable {

    final FragmentAlarmV3 fragment;

    final boolean reset;

    FragmentAlarmV3$LoadDevicesTask(FragmentAlarmV3 alarmFragment, boolean z) {
        fragment = alarmFragment;
        reset = z;
    }

    @Override
    public void run() {
        for (MdXmDevice device : fragment.devices) {
            int cameraId = device.getDevInfo().getmCameraId();
            fragment.itemList.findByCameraId(cameraId).getDevice().setOnline(device.isOnline());
            // Each callback gets its own calendar clone, so later changes to fragment.calendar
            // don't reach it, while the search task gets the shared calendar.
            FragmentAlarmV3.AlarmSearchCallback callback = fragment.new AlarmSearchCallback(cameraId,
                (Calendar) fragment.calendar.clone());
            fragment.activity.runOnUiThread(new FragmentAlarmV3$LoadDevicesTask$UpdateDeviceViewTask(this, cameraId));
            XmAccount xmAccount = y_2.z0().xmGetCurAccount();
            new AlarmSearchTask(fragment.activity,
                xmAccount.getmUserId(),
                xmAccount.getmUsername(),
                device,
                fragment.calendar,
                callback).start();
        }
    }
}
