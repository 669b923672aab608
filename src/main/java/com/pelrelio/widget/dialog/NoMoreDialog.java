/*
 * Two-button dialog from dialog_no_more, built on PwDialog, with a prompt and a check box. Views
 * are looked up from the decor view during the PwDialog constructor. The OK and cancel buttons
 * each run their optional callback and then dismiss.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrelio.R;

public class NoMoreDialog extends PwDialog {

    public NoMoreDialog(Context context) {
        super(context, R.style.PwDialog, R.layout.dialog_no_more);
    }

    ConfirmListener okListener;
    DialogCancelListener cancelListener;
    /**
     * No initializer, so the holder assigned by setupViews during the super constructor stays in
     * place.
     */
    NoMoreDialogViews views;

    @Override
    public void setupViews() {
        views = new NoMoreDialogViews(getWindow().getDecorView());
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; the dialog closes either way.
                if(cancelListener!=null)cancelListener.onCancel();
                dismiss();
            }
        });
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(okListener!=null)okListener.onConfirm();
                dismiss();
            }
        });
    }

    public static class NoMoreDialogViews{
        private TextView titleView;
        private Button cancelButton;
        private Button okButton;
        private CheckBox checkBox;
        private TextView promptView;
        public NoMoreDialogViews(View contentView){
            titleView = contentView.findViewById(R.id.tv_title);
            promptView = contentView.findViewById(R.id.vPrompt);
            checkBox = contentView.findViewById(R.id.vCheck);
            cancelButton = contentView.findViewById(R.id.vCancel);
            okButton = contentView.findViewById(R.id.vOk);
        }
    }

}
