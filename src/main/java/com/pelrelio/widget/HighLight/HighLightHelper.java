package com.pelrelio.widget.HighLight;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/** Where a view lies inside one of its ancestors. */
public class HighLightHelper {
    public HighLightHelper(Context context) {
    }

    /** The child's bounds in the parent's coordinates; an empty rect when the child is not inside the parent. */
    public Rect getLocationInView(View parent, View child) {
        Rect r = new Rect();
        if (child == null || parent == null) {
            return r;
        }
        int left = 0;
        int top = 0;
        View v = child;
        while (v != parent) {
            left += v.getLeft() - v.getScrollX();
            top += v.getTop() - v.getScrollY();
            if (!(v.getParent() instanceof View)) {
                return new Rect();
            }
            v = (View) v.getParent();
        }
        r.set(left, top, left + child.getWidth(), top + child.getHeight());
        return r;
    }
}
