/*
 * Cancel handler for a PwInfoDialog. Cancelling dismisses the dialog given to the constructor and
 * sends no request or message.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

class DialogDismissListener implements DialogCancelListener {
    final DeviceListActionHandler actionHandler;
    final PwInfoDialog dialog;

    DialogDismissListener(DeviceListActionHandler actionHandler, PwInfoDialog dialog) {
        this.actionHandler = actionHandler;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
