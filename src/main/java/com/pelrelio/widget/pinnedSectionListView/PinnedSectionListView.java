package com.pelrelio.widget.pinnedSectionListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose adapter marks some row types as section headers.
 */
public class PinnedSectionListView extends ListView {

    /** Adapter of this list: which row types are section headers. */
    public interface PinnedSectionListAdapter extends android.widget.ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
