/*
 * Decides which alarm-settings screen to open once the camera's version string arrives, after
 * TFCardListCallback has fetched the TF card list. Low-power devices go straight to
 * BindNavigator.navigateLowPower. Other devices go to BindNavigator.navigatePir when both a PIR
 * feature check and FeatureCheck on the version string pass. Failing that,
 * DeviceAlarmTypeSettingActivity2 opens when the version meets Version_MinCloudIPCVersion6 or the
 * card list is not empty; otherwise a failure message shows. Each path, including errors, hides
 * the loading indicator first.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import bb.FeatureCheck;

import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.base.BaseActivity;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.model.XmVersionFeature;
import com.xmcamera.core.sysInterface.OnXmListener;

import hb.BindLogger;

import java.util.List;

import navigation.BindNavigator;

import t6.CameraRequest;

import logging.Logger;

class CameraFeatureCallback implements OnXmListener<String> {

    /**
     * Outer callback through which the device, fragment, activity and xmSystem are reached.
     */
    final TFCardListCallback tfCardCallback;
    /**
     * TF card list from the previous step; only its emptiness is read, in the last fallback.
     */
    final List list;

    CameraFeatureCallback(TFCardListCallback tfCardCallback, List list) {
        this.tfCardCallback = tfCardCallback;
        this.list = list;
    }

    @Override
    public void onSuc(String s) {
        // Hidden before branching, so none of the navigation paths hides it again.
        tfCardCallback.handler.fragment.activity.hideLoading();

        // Low-power devices skip every feature check, including the version string s.
        if (tfCardCallback.device.getDevInfo().isLowPowerDevice()) {
            int cameraId = tfCardCallback.device.getDevInfo().getmCameraId();
            CameraRequest param = new CameraRequest(cameraId);
            // 电池版
            BindNavigator.navigateLowPower(tfCardCallback.handler.fragment.activity, param, new ActivityResultNoOpListener(this));

        } else {
            XmFeatureAction keyPir = XmFeatureAction.Feature_PIR;
            Logger.log("FragmentDeviceListV3", "onSuc: xmCheckFeature 7");
            // This check queries xmSystem by camera id, while the next one reads the version
            // string s; both must pass.
            boolean isPir = tfCardCallback.handler.fragment.xmSystem.xmCheckFeature(keyPir, tfCardCallback.device.getDevInfo().getmCameraId()
            );
            boolean isLowPower = FeatureCheck.supports(FeatureCheck.FEATURE_KEY, s);

            if (isPir && isLowPower) {
                int cameraId = tfCardCallback.device.getDevInfo().getmCameraId();
                CameraRequest param = new CameraRequest(cameraId);
                BindNavigator.navigatePir(tfCardCallback.handler.fragment.activity, param, new CombineAlarmResultListener(this));

            } else {
                // A version meeting Version_MinCloudIPCVersion6 opens the alarm type screen
                // whatever the card list holds.
                boolean support = tfCardCallback.handler.fragment.xmSystem.xmGetInfoManager(tfCardCallback.device.getDevInfo().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, s);
                if (support) {
                    Intent intent = new Intent(tfCardCallback.handler.fragment.getActivity(), DeviceAlarmTypeSettingActivity2.class);
                    // The target screen receives the camera id under the "device_camera_id" extra.
                    intent.putExtra("device_camera_id", tfCardCallback.device.getDevInfo().getmCameraId());
                    ((BaseActivity) tfCardCallback.handler.fragment.getActivity()).startActivity(intent);
                    ((BaseActivity) tfCardCallback.handler.fragment.getActivity()).afterStartActivity();
                } else {
                    // For older versions the screen opens only with at least one TF card entry.
                    if (list.isEmpty()) {
                        BindLogger.showMessage(tfCardCallback.handler.fragment.activity, R.string.start_alert_failed);
                    } else {
                        Intent intent = new Intent(tfCardCallback.handler.fragment.getActivity(), DeviceAlarmTypeSettingActivity2.class);
                        intent.putExtra("device_camera_id", tfCardCallback.device.getDevInfo().getmCameraId());
                        ((BaseActivity) tfCardCallback.handler.fragment.getActivity()).startActivity(intent);
                        ((BaseActivity) tfCardCallback.handler.fragment.getActivity()).afterStartActivity();
                    }
                }
            }
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // A failed version query shows connect_timeout and navigates nowhere.
        tfCardCallback.handler.fragment.activity.hideLoading();
        BindLogger.showMessage(tfCardCallback.handler.fragment.activity, R.string.connect_timeout);
    }
}
