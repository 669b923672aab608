/*
 * A Button subclass that adds no behaviour and only offers the constructor used when a layout
 * inflates it.
 */
package com.pelrelio.widget.common.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's standard button.
 */
public class CommonButton extends Button {

    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
