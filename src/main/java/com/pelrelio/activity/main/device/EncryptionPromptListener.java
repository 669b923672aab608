/*
 * Handles the confirm step that starts the encryption chain of prompt, setup, result and UI
 * runnable. An encrypted camera gets a second dialog through EncryptionSetupListener; otherwise
 * cloud info is refreshed at once.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;

import u7.EncryptionUtil;

class EncryptionPromptListener implements ConfirmListener {
    final FragmentDeviceListV3 fragment;
    final int cameraId;

    EncryptionPromptListener(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override // com.pelrelio.widget.dialog.ConfirmListener
    public void onConfirm() {
        if (EncryptionUtil.isEncrypted(fragment.activity, cameraId)) {
            EncryptionSetupListener encryptionSetupListener = new EncryptionSetupListener(this);
            fragment.showManualEchoPswDialog(encryptionSetupListener);
            return;
        }
        fragment.updateCloudInfo(cameraId, true, true);
    }
}
