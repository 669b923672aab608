package com.pelrelio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView used in title bars.
 */
public class AutoFitTextView extends TextView {

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
