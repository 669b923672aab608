package com.pelrelio.activity.main.device;

/**
 * Main-thread step of a successful delete. It updates the list UI for the deleted camera id
 * through deleteDeviceUI.
 */
class FragmentDeviceListV3$DeleteDeviceCallback$RefreshAfterDeleteTask implements Runnable {
    final FragmentDeviceListV3$DeleteDeviceCallback deleteCallback;

    public FragmentDeviceListV3$DeleteDeviceCallback$RefreshAfterDeleteTask(FragmentDeviceListV3$DeleteDeviceCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void run() {
        deleteCallback.fragment.deleteDeviceUI(deleteCallback.cameraId);
    }
}
