// Stand-in for the maker's one-row-type extension of BaseRecyclerViewAdapterHelper (not served by any registry).
package com.pw.brvah.adapter.single;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

/** Makes the rows of an AdapterSingleType and fills each with its item. */
public interface ISingleTypeCallback<T, K extends BaseViewHolder> {
    K createViewHolder(ViewGroup parent);

    void convert(K holder, T item);
}
