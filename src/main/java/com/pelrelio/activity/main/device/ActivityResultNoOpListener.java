/*
 * Implements the BaseActivity result callback with an empty body, so any request code, result code
 * or intent delivered to it produces no state change and no output.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.base.BaseActivity;

class ActivityResultNoOpListener implements BaseActivity.ActivityResultCallback {
    final CameraFeatureCallback cameraFeatureCallback;

    ActivityResultNoOpListener(CameraFeatureCallback cameraFeatureCallback) {
        this.cameraFeatureCallback = cameraFeatureCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
