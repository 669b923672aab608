/*
 * Centred dialog from text_copy with a title, content, copy text and cancel, copy and OK buttons.
 * Views are looked up in setupViews, which PwDialog calls from its constructor, so the setters can
 * be used right after construction. The setters only fill in text or attach listeners, and none of
 * them dismisses the dialog.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;

public class CopyTextDialog extends PwDialog {

    private String text;

    public CopyTextDialog(Context context, String copyText) {
        super(context, R.style.PwDialog, R.layout.text_copy);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Width is 80% of the screen, e.g. a 1080 px wide screen gives 864 px; the height follows
        // the content.
        int width = (int) (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Touching outside does not close it, so closing is left to the click listeners.
        setCanceledOnTouchOutside(false);
        text = copyText;
    }

    private TextView titleView;
    private TextView contentView;
    private Button cancelButton;
    private Button okButton;
    private TextView copyButton;
    private TextView copyTextView;

    @Override
    public void setupViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        copyTextView = findViewById(R.id.tv_copy);
        copyButton = findViewById(R.id.btn_copy);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);
    }

    public void setContentText(int contentresId){
        contentView.setText(contentresId);
    }

    public void setCopyText(String copyText){
        copyTextView.setText(copyText);
    }

    public void setTitleText(int titleresId){
        titleView.setText(titleresId);
    }

    public void setCancelClickListener(View.OnClickListener onClickListener){
        cancelButton.setOnClickListener(onClickListener);
    }

    public void setCopyClickListener(View.OnClickListener onClickListener){
        copyButton.setOnClickListener(onClickListener);
    }

    public void setOkClickListener(View.OnClickListener onClickListener){
        okButton.setOnClickListener(onClickListener);
    }
}
