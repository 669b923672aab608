/*
 * On confirm, shows loading and sends an XmEncryption with level 1 and type 0, plus two empty
 * strings, for the prompt's camera. EncryptionSetResultListener receives the SDK's success or
 * error.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;
import com.xmcamera.core.model.XmEncryption;

class EncryptionSetupListener implements ConfirmListener {
    final EncryptionPromptListener promptListener;

    EncryptionSetupListener(EncryptionPromptListener promptListener) {
        this.promptListener = promptListener;
    }

    @Override // com.pelrelio.widget.dialog.ConfirmListener
    public void onConfirm() {
        promptListener.fragment.activity.showLoading();
        XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);
        promptListener.fragment.xmSystem.xmGetInfoManager(promptListener.cameraId).xmSetEncryptionInfo(xmEncryption, "", "", new EncryptionSetResultListener(this));
    }
}
