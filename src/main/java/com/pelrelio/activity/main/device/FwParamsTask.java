/*
 * Runnable that requests firmware parameters from the camera's info manager, with a
 * FwParamsCallback bound to this task for the fragment and camera id.
 */
package com.pelrelio.activity.main.device;

class FwParamsTask implements Runnable {
    final FragmentDeviceListV3 fragment;
    final int cameraId;

    public FwParamsTask(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        fragment.xmSystem.xmGetInfoManager(cameraId)
                .xmGetFwParams(new FwParamsCallback(this));
    }
}
