package com.pelrelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose background shape also clips its children.
 */
public class ClipViewGroup extends FrameLayout {

    public ClipViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundShape(int drawableRes) {
        setBackgroundResource(drawableRes);
        setClipToOutline(true);
    }
}
