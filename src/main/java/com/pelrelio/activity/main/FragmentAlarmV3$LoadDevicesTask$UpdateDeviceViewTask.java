package com.pelrelio.activity.main;

/**
 * UI-thread step for one camera: it resets the item's results if requested, then marks the item as
 * refreshing.
 */
class FragmentAlarmV3$LoadDevicesTask$UpdateDeviceViewTask implements Runnable {

    final int cameraId;
    final FragmentAlarmV3$LoadDevicesTask loadTask;

    FragmentAlarmV3$LoadDevicesTask$UpdateDeviceViewTask(FragmentAlarmV3$LoadDevicesTask loadDevicesTask,
                                                         int cameraId) {
        loadTask = loadDevicesTask;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        FragmentAlarmV3.DeviceAlarmItem deviceItem = null;
        try {
            deviceItem = loadTask.fragment.itemList.findByCameraId(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup and an unknown camera id both end here without touching the view.
        if (deviceItem == null) {
            return;
        }
        // Only a reset load discards the item's children; otherwise the existing entries stay
        // visible while refreshing.
        if (loadTask.reset) {
            loadTask.fragment.adapter.m(loadTask.fragment.adapter.m0(deviceItem), false, false);

            deviceItem.clearChildren();
            deviceItem.setAlarmType(3);
        }
        deviceItem.setRefreshing(true);
        loadTask.fragment.adapter.notifyDataSetChanged();
    }
}
