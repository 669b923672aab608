/*
 * View holder for an ad row; it keeps the container found by native_ad_container so binding code
 * can attach a native ad view.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderAd extends BaseViewHolder {
    public ViewGroup adContainer;

    public ViewHolderAd(View view) {
        super(view);
        adContainer = view.findViewById(R.id.native_ad_container);
    }
}
