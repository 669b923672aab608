/*
 * Row holder for store-location list entries; it keeps the row layout id as a constant next to the
 * holder type.
 */
package com.pelrelio.activity.device.setting_store_location;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderStoreItem extends BaseViewHolder {

    public static final int layoutId = R.layout.layout_item_store_location;

    public ViewHolderStoreItem(View view) {
        super(view);
    }
}
