/*
 * Inflates an info layout with a message text and two button rows, one horizontal and one
 * vertical, each holding an OK and a cancel button. All four buttons share a single click handler,
 * which closes the dialog.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;

public class PwIosInfoDialog extends PwDialog implements View.OnClickListener {

    private TextView contentView;
    private Button cancelHorizontalButton, okHorizontalButton;
    private Button cancelVerticalButton, okVerticalButton;
    private LinearLayout horizontalLayout, verticalLayout;

    @Override
    public void setupViews() {
        contentView = findViewById(R.id.dialog_content);
        verticalLayout = findViewById(R.id.btn_vertical);
        horizontalLayout = findViewById(R.id.btn_horizontal);
        okHorizontalButton = findViewById(R.id.dialog_ok_horizontal);
        okHorizontalButton.setOnClickListener(this);
        cancelHorizontalButton = findViewById(R.id.dialog_cancel_horizontal);
        cancelHorizontalButton.setOnClickListener(this);
        okVerticalButton = findViewById(R.id.dialog_ok_vertical);
        okVerticalButton.setOnClickListener(this);
        cancelVerticalButton = findViewById(R.id.dialog_cancel_vertical);
        cancelVerticalButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every case falls through with no action, so each of the four buttons only dismisses the
        // dialog and no caller is notified.
        switch (v.getId()) {
            case R.id.dialog_cancel_horizontal:

            case R.id.dialog_cancel_vertical:

            case R.id.dialog_ok_horizontal:

            case R.id.dialog_ok_vertical:

        }
        dismiss();
    }

    public PwIosInfoDialog(Context context) {
        super(context, R.style.PwDialog, R.layout.dialog_ios_info);
    }
}
