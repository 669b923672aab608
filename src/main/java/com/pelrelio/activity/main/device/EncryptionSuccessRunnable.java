package com.pelrelio.activity.main.device;

import prefs.EncryptionPrefs;

class EncryptionSuccessRunnable implements Runnable {
    final EncryptionResultListener resultListener;

    EncryptionSuccessRunnable(EncryptionResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        resultListener.confirmListener.actionHandler.fragment.hideLoading();
        // Stores false for this camera in EncryptionPrefs, then reloads the device in the
        // fragment. The second variant refreshes through the action handler instead.
        EncryptionPrefs.save(resultListener.confirmListener.actionHandler.fragment.activity,
                resultListener.confirmListener.cameraId, false);
        resultListener.confirmListener.actionHandler.fragment.reloadDevice(resultListener.confirmListener.cameraId);

    }
}
