/*
 * Runs on the UI thread after the second encryption request succeeds. In order, it hides loading,
 * stores false for the camera through EncryptionUtil.save, and asks the action handler's
 * refreshCamera to reload that camera.
 */
package com.pelrelio.activity.main.device;

import u7.EncryptionUtil;

class SecondEncryptionSuccessRunnable implements Runnable {
    final SecondEncryptionResultListener secondResultListener;

    SecondEncryptionSuccessRunnable(SecondEncryptionResultListener secondResultListener) {
        this.secondResultListener = secondResultListener;
    }

    @Override
    public void run() {
        secondResultListener.secondConfirmListener.actionHandler.fragment.hideLoading();
        EncryptionUtil.save(secondResultListener.secondConfirmListener.actionHandler.fragment.activity,
                secondResultListener.secondConfirmListener.cameraId, false);
        secondResultListener.secondConfirmListener.actionHandler.refreshCamera(secondResultListener.secondConfirmListener.cameraId);
    }
}
