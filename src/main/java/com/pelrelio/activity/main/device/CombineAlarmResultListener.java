/*
 * Acts on an activity result only when the result code equals the ordinal of
 * RESULT_SETTING_COMBINE_ALARM and an intent is present. In that case it reads the isOpen extra,
 * which defaults to false.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.base.BaseActivity;

import result.ResultCodes;

class CombineAlarmResultListener implements BaseActivity.ActivityResultCallback {
    final CameraFeatureCallback cameraFeatureCallback;

    CombineAlarmResultListener(CameraFeatureCallback cameraFeatureCallback) {
        this.cameraFeatureCallback = cameraFeatureCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == ResultCodes.RESULT_SETTING_COMBINE_ALARM.ordinal() && data != null) {
            boolean isOpen = data.getBooleanExtra("isOpen", false);
        }
    }
}
