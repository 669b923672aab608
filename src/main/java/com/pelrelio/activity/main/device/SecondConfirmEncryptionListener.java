/*
 * Sends the same request as ConfirmEncryptionListener: on confirm it shows the loading dialog and
 * sends the camera an XmEncryption with level 1 and type 0. Its reply goes to
 * SecondEncryptionResultListener, whose success path refreshes through the action handler.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;
import com.xmcamera.core.model.XmEncryption;

/**
 * 设置密码确定回调
 */
class SecondConfirmEncryptionListener implements ConfirmListener {
    final DeviceListActionHandler actionHandler;
    final int cameraId;

    SecondConfirmEncryptionListener(DeviceListActionHandler actionHandler, int cameraId) {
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
                "", "", new SecondEncryptionResultListener(this));
    }
}
