// Stand-in for the maker's one-row-type extension of BaseRecyclerViewAdapterHelper (not served by any registry).
package com.pw.brvah.adapter.single;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/** A list adapter with one row type: the callback makes each row's holder and binds each item. */
public class AdapterSingleType<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final ISingleTypeCallback<T, K> callback;

    public AdapterSingleType(List<T> list, ISingleTypeCallback<T, K> callback) {
        super(list);
        this.callback = callback;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return callback.createViewHolder(parent);
    }

    @Override
    protected void convert(K helper, T item) {
        callback.convert(helper, item);
    }
}
