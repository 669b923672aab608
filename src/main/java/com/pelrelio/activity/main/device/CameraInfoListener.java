/*
 * Decides, once a camera's feature string arrives, whether to sync its combined alarm state or
 * report the check straight to the fragment's monitor. Low-power devices, and devices without both
 * the PIR feature and COMBINE_ALARM support, stop here with the dialog dismissed. All other
 * devices go on to AlarmQueryListener, whose runnables close the dialog later. Errors close the
 * dialog and show connect_timeout.
 */
package com.pelrelio.activity.main.device;

import b7.AlarmHelper;

import feature.FeatureSupport;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.OnXmListener;

import hb.BindLogger;

import logging.Logger;

class CameraInfoListener implements OnXmListener<String> {
    final DeviceListActionHandler actionHandler;
    final MdXmDevice device;
    final AlarmHelper callback;

    CameraInfoListener(DeviceListActionHandler actionHandler, MdXmDevice device, AlarmHelper callback) {
        this.actionHandler = actionHandler;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onSuc(String value) {
        int cameraId = device.getDevInfo().getmCameraId();
        boolean isPirDevice = false;
        boolean pirFeatureEnabled = false;

        // Low-power devices are reported before any feature check, and isPirDevice is still false
        // at this point, so the monitor receives false.
        if (device.getDevInfo().isLowPowerDevice()) {
            // When the monitor is null the result is dropped, but the dialog still closes.
            if (actionHandler.fragment.monitor != null) {
                actionHandler.fragment.monitor.onDeviceChecked(cameraId, isPirDevice, callback);
            }
            actionHandler.fragment.activity.dismissLoadingDialog();
            return;
        }

        Logger.print("FragmentDeviceListV3", "onSuc: xmCheckFeature 6");
        isPirDevice = actionHandler.fragment.xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId);
        pirFeatureEnabled = FeatureSupport.contains(FeatureSupport.COMBINE_ALARM, value);

        // Both checks must hold. For example, a PIR camera whose string lacks COMBINE_ALARM takes
        // the else branch, and its dialog closes now rather than after an alarm write.
        if (isPirDevice && pirFeatureEnabled) {
            XmSdkManager.getInstance().xmGetInfoManager(cameraId).xmGetSwitchAlarmState(
                    new AlarmQueryListener(this, cameraId));
        } else {
            if (actionHandler.fragment.monitor != null) {
                actionHandler.fragment.monitor.onDeviceChecked(cameraId, false, callback);
            }
            actionHandler.fragment.activity.dismissLoadingDialog();
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        actionHandler.fragment.activity.dismissLoadingDialog();
        BindLogger.show(actionHandler.fragment.activity, R.string.connect_timeout);
    }
}
