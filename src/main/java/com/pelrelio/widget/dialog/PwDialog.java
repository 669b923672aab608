/*
 * Base dialog that applies the given theme and, inside its constructor, sets the layout as content
 * and calls setupViews, so subclasses find their views before their own constructor bodies run.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public abstract class PwDialog extends Dialog {

    protected int layoutResId;

    public PwDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        this.layoutResId = layoutResId;
        inflateContent();
    }

    private void inflateContent() {
        setContentView(layoutResId);
        setupViews();
    }

    public abstract void setupViews();
}
