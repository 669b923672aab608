/*
 * Moves the SDK's result for setting encryption info onto the UI thread with runOnUiThread, so the
 * dialog and toast work in EncryptSetFailRunnable and EncryptSetSuccessRunnable runs on the main
 * thread.
 */
package com.pelrelio.activity.main.device;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

class EncryptionSetResultListener implements OnXmSimpleListener {
    final EncryptionSetupListener setupListener;

    EncryptionSetResultListener(EncryptionSetupListener encryptionSetupListener) {
        this.setupListener = encryptionSetupListener;
    }

    @Override // com.xmcamera.core.sysInterface.OnXmSimpleListener
    public void onErr(XmErrInfo xmErrInfo) {
        setupListener.promptListener.fragment.activity.runOnUiThread(new EncryptSetFailRunnable(this));
    }

    @Override // com.xmcamera.core.sysInterface.OnXmSimpleListener
    public void onSuc() {
        setupListener.promptListener.fragment.activity.runOnUiThread(new EncryptSetSuccessRunnable(this));
    }
}
