// Stand-in for BaseRecyclerViewAdapterHelper v2's multi-type item (v2 is not served by any registry).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
