/*
 * Runs on the UI thread after setting encryption info fails: it hides the loading indicator and
 * shows the set-fail toast, reaching the fragment through the setup and prompt listeners.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;

import hb.BindLogger;

class EncryptSetFailRunnable implements Runnable {
    final EncryptionSetResultListener resultListener;

    EncryptSetFailRunnable(EncryptionSetResultListener encryptionSetResultListener) {
        this.resultListener = encryptionSetResultListener;
    }

    @Override
    public void run() {
        resultListener.setupListener.promptListener.fragment.hideLoading();
        BindLogger.showToast(resultListener.setupListener.promptListener.fragment.activity, R.string.set_fail);
    }
}
