package com.pelrelio.widget.common.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A list row that scrolls sideways to uncover its delete button; reset closes it again.
 */
public class CommonRecycleViewItem extends HorizontalScrollView {

    public CommonRecycleViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void reset() {
        scrollTo(0, 0);
    }
}
