package com.pelrelio.widget.quick_recycle_adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * A list of rows of several types; each item tells its row type and the subclass makes a holder per
 * type (onCreateDefViewHolder) and fills it (convert).
 */
public abstract class AdapterBaseMultiType<T, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {
    public AdapterBaseMultiType(List<T> data) {
        super(data);
    }
}
