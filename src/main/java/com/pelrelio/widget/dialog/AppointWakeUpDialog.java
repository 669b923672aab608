/*
 * Two-button confirmation dialog built on PwDialog with the dialog_appoint_wake_up layout. Its
 * views are wired during the PwDialog constructor. Each button runs its optional callback and then
 * dismisses the dialog.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;

public class AppointWakeUpDialog extends PwDialog {

    public AppointWakeUpDialog(Context context) {
        super(context, R.style.PwDialog, R.layout.dialog_appoint_wake_up);
    }

    ConfirmListener okListener;
    DialogCancelListener cancelListener;
    /**
     * Declared without an initializer, so the value setupViews assigns inside the super
     * constructor is not reset when this class's field initializers run.
     */
    AppointWakeUpViews views;

    @Override
    public void setupViews() {
        views = new AppointWakeUpViews(getWindow().getDecorView());
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener just skips the callback; the dialog closes either way.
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

    public static class AppointWakeUpViews{
        private TextView titleView;
        private Button cancelButton;
        private Button okButton;
        public AppointWakeUpViews(View contentView){
            titleView = contentView.findViewById(R.id.tv_title);
            cancelButton = contentView.findViewById(R.id.vCancel);
            okButton = contentView.findViewById(R.id.vOk);
        }
    }

}
