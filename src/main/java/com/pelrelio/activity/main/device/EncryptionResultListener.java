/*
 * Takes the reply to the encryption request from ConfirmEncryptionListener and hands it to the
 * activity's UI thread. Failure runs EncryptionFailRunnable and success runs
 * EncryptionSuccessRunnable, and both reach the camera id through this listener.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

/**
 * 设置密码结果回调
 */
class EncryptionResultListener implements OnXmSimpleListener {
    final ConfirmEncryptionListener confirmListener;

    EncryptionResultListener(ConfirmEncryptionListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onErr(XmErrInfo info) {
        confirmListener.actionHandler.fragment.activity.runOnUiThread(new EncryptionFailRunnable(this));
    }

    @Override
    public void onSuc() {
        confirmListener.actionHandler.fragment.activity.runOnUiThread(new EncryptionSuccessRunnable(this));
    }
}
