package com.pelrelio.activity.main;

import com.xmcamera.core.sys.y_2;

class FragmentAlarmV3$RefreshTfCardTask implements Runnable {

    final FragmentAlarmV3 fragment;

    FragmentAlarmV3$RefreshTfCardTask(FragmentAlarmV3 alarmFragment) {
        fragment = alarmFragment;
    }

    @Override
    public void run() {
        // Issues one asynchronous TF card query per item, and each listener keeps its position i
        // to write its result back.
        for (int i = 0; i < fragment.itemList.items.size(); i++) {
            int cameraId = fragment.itemList.items.get(i).device.getDevInfo().getmCameraId();
            y_2.z0().xmGetInfoManager(cameraId)
                .xmGetTFCard(new FragmentAlarmV3$RefreshTfCardTask$TfCardListener(this, cameraId, i));
        }
    }
}
