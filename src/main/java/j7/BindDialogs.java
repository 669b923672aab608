package j7;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

/**
 * The dialog shown after a device's code was scanned and before its bind starts: get the device
 * ready, then go on or scan again.
 */
public class BindDialogs {

    public static void show(BaseActivity activity, final BindDialogCallback callback) {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.scan_bind_ready_title);
        dialog.setContent(R.string.scan_bind_ready_content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOkText(R.string.next_step, new ConfirmListener() {
            @Override
            public void onConfirm() {
                callback.next();
            }
        });
        dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                callback.cancel();
            }
        });
        dialog.show();
    }
}
