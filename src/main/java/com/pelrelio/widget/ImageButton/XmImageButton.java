package com.pelrelio.widget.ImageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The play controls' icon button: an ImageButton whose icon the controls tint.
 */
public class XmImageButton extends ImageButton {
    public XmImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
