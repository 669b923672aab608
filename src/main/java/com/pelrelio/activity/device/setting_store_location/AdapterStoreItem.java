/*
 * A typed adapter that pairs StoreLocationItem data with ViewHolderStoreItem rows, passing the
 * list and callback straight to AdapterSingleType.
 */
package com.pelrelio.activity.device.setting_store_location;

import com.pw.brvah.adapter.single.AdapterSingleType;
import com.pw.brvah.adapter.single.ISingleTypeCallback;

import java.util.List;

import model.StoreLocationItem;

public class AdapterStoreItem extends AdapterSingleType<StoreLocationItem, ViewHolderStoreItem> {

    public AdapterStoreItem(List<StoreLocationItem> list, ISingleTypeCallback<StoreLocationItem, ViewHolderStoreItem> callback) {
        super(list, callback);
    }
}
