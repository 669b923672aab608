/*
 * When the user confirms the dialog, shows the loading dialog and sends the camera an XmEncryption
 * with level 1 and type 0. EncryptionResultListener then routes the reply to the UI thread, where
 * the result runnables hide the loading state again.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;
import com.xmcamera.core.model.XmEncryption;

/**
 * 设置密码确定回调
 */
class ConfirmEncryptionListener implements ConfirmListener {
    final DeviceListActionHandler actionHandler;
    final int cameraId;

    ConfirmEncryptionListener(DeviceListActionHandler actionHandler, int cameraId) {
        this.actionHandler = actionHandler;
        this.cameraId = cameraId;
    }

    @Override
    public void onConfirm() {//确定
        actionHandler.fragment.activity.showLoadingDialog();
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);

        actionHandler.fragment.xmSystem.xmGetInfoManager(cameraId).xmSetEncryptionInfo(encryption,
                "", "", new EncryptionResultListener(this));
    }
}
