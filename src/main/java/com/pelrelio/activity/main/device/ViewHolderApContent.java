/*
 * View holder for a content row; it keeps an empty-state message text and a help text, both looked
 * up once when the holder is built.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderApContent extends BaseViewHolder {
    public TextView emptyMsgView;
    public TextView helpView;

    public ViewHolderApContent(View view) {
        super(view);

        emptyMsgView = view.findViewById(R.id.vEmptyMsg);
        helpView =  view.findViewById(R.id.vHelp);
    }
}
