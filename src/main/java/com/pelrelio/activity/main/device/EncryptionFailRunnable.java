/*
 * Runs on the UI thread when setting encryption fails. It hides loading through the fragment's
 * hideLoading rather than the activity's dismissLoadingDialog, then shows the set_fail string.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;

import hb.BindLogger;

class EncryptionFailRunnable implements Runnable {
    final EncryptionResultListener resultListener;

    EncryptionFailRunnable(EncryptionResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        resultListener.confirmListener.actionHandler.fragment.hideLoading();
        BindLogger.show(resultListener.confirmListener.actionHandler.fragment.activity, R.string.set_fail);
    }
}
