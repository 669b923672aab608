/*
 * Looks up the row's child views once, by id, when the holder is built, so binding code can set
 * the name, sharer, online state, icons and play control through these public fields without
 * searching again.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

/** Holder for an IoT device row (a lamp or socket): name, sharer, online state, icon and its controls. */
public class ViewHolderIot extends BaseViewHolder {
    public TextView devName;
    public TextView fromUser;
    public View deleteOfflineLayout;
    public TextView onlineText;
    public ImageView onlineImage;
    public ImageView anotherServerIcon;
    public ImageView deviceIcon;
    public View devPlay;

    public ViewHolderIot(View view) {
        super(view);
        // findViewById returns null for an id absent from the inflated layout, so any field may be
        // null if this holder wraps a different row layout.
        devName = view.findViewById(R.id.dev_name);
        fromUser = view.findViewById(R.id.dev_from_user);
        deleteOfflineLayout = view.findViewById(R.id.vLayoutDeleteOffline);
        onlineText = view.findViewById(R.id.dev_online_text);
        onlineImage = view.findViewById(R.id.dev_online_img);
        anotherServerIcon = view.findViewById(R.id.iv_another_server);
        deviceIcon = view.findViewById(R.id.dev_icon);
        devPlay = view.findViewById(R.id.dev_play);
    }
}
