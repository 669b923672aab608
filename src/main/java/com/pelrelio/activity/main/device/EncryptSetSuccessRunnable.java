/*
 * Runs on the UI thread after encryption info is set: it hides the loading indicator and clears
 * the camera's encrypted flag, then forces a cloud-info refresh.
 */
package com.pelrelio.activity.main.device;

import u7.EncryptionUtil;

class EncryptSetSuccessRunnable implements Runnable {
    final EncryptionSetResultListener resultListener;

    EncryptSetSuccessRunnable(EncryptionSetResultListener encryptionSetResultListener) {
        this.resultListener = encryptionSetResultListener;
    }

    @Override
    public void run() {
        resultListener.setupListener.promptListener.fragment.hideLoading();
        // The flag is cleared before the refresh, so later isEncrypted checks for this camera no
        // longer lead to a password dialog.
        EncryptionUtil.setEncryptedFlag(resultListener.setupListener.promptListener.fragment.activity, resultListener.setupListener.promptListener.cameraId, false);
        EncryptionPromptListener encryptionPromptListener = resultListener.setupListener.promptListener;
        encryptionPromptListener.fragment.updateCloudInfo(encryptionPromptListener.cameraId, true, true);
    }
}
