/*
 * An EditText that switches its text between masked and plain display.
 */
package com.pelrelio.widget.editview;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field whose text can be shown or hidden as a password.
 */
public class PasswordText extends EditText {

    public PasswordText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPswVisible(boolean visible) {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor after the last character so typing continues at the end after a toggle;
        // for the text "abc" the selection becomes 3.
        setSelection(getText().length());
    }
}
