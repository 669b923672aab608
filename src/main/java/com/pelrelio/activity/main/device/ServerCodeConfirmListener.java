package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.sys.XmSdkManager;

import server.ServerRegistry;

class ServerCodeConfirmListener implements ConfirmListener {
    final DeviceListActionHandler actionHandler;
    final int cameraId;
    final PwInfoDialog dialog;

    ServerCodeConfirmListener(DeviceListActionHandler actionHandler, int cameraId, PwInfoDialog dialog) {
        this.actionHandler = actionHandler;
        this.cameraId = cameraId;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // The device is looked up by id when the user confirms. Its server code goes through
        // ServerRegistry before the address opens.
        String serverCode = ServerRegistry.getInstance().resolve(XmSdkManager.getInstance().xmFindDevice(cameraId).getmServerCode());
        actionHandler.fragment.relocateServer(serverCode);
        // The dialog is closed only after the address has been opened.
        dialog.dismiss();
    }
}
