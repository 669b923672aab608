/*
 * Receives the reply to the request from SecondConfirmEncryptionListener and moves it to the UI
 * thread with runOnUiThread. It chooses SecondEncryptionFailRunnable on error and
 * SecondEncryptionSuccessRunnable on success, and both reach the action handler and camera id
 * through this listener.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

/**
 * 设置密码结果回调
 */
class SecondEncryptionResultListener implements OnXmSimpleListener {
    final SecondConfirmEncryptionListener secondConfirmListener;

    SecondEncryptionResultListener(SecondConfirmEncryptionListener secondConfirmListener) {
        this.secondConfirmListener = secondConfirmListener;
    }

    @Override
    public void onErr(XmErrInfo info) {
        secondConfirmListener.actionHandler.fragment.activity.runOnUiThread(new SecondEncryptionFailRunnable(this));
    }

    @Override
    public void onSuc() {
        secondConfirmListener.actionHandler.fragment.activity.runOnUiThread(new SecondEncryptionSuccessRunnable(this));
    }
}
