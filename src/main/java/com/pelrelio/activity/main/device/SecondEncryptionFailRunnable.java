/*
 * Runs on the UI thread when the second encryption request fails. It hides loading through the
 * fragment's hideLoading and shows the set_fail string on the activity.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;

import hb.BindLogger;

class SecondEncryptionFailRunnable implements Runnable {
    final SecondEncryptionResultListener secondResultListener;

    SecondEncryptionFailRunnable(SecondEncryptionResultListener secondResultListener) {
        this.secondResultListener = secondResultListener;
    }

    @Override
    public void run() {
        secondResultListener.secondConfirmListener.actionHandler.fragment.hideLoading();
        BindLogger.show(secondResultListener.secondConfirmListener.actionHandler.fragment.activity, R.string.set_fail);
    }
}
