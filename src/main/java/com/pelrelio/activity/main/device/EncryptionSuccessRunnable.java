package com.pelrelio.activity.main.device;

import u7.EncryptionUtil;

class EncryptionSuccessRunnable implements Runnable {
    final EncryptionResultListener resultListener;

    EncryptionSuccessRunnable(EncryptionResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        resultListener.confirmListener.actionHandler.fragment.hideLoading();
        // Stores false for this camera in EncryptionUtil, then reloads the device in the
        // fragment. The second variant refreshes through the action handler instead.
        EncryptionUtil.save(resultListener.confirmListener.actionHandler.fragment.activity,
                resultListener.confirmListener.cameraId, false);
        resultListener.confirmListener.actionHandler.fragment.onDeviceItemEvent(resultListener.confirmListener.cameraId);

    }
}
