/*
 * Adapts a flat list of day headers and photo cells to a pinned-section ListView: the header type
 * is pinned, and getView inflates and fills a layout for each type. The edit flag only changes
 * whether each cell's check mark is visible; the mark's selected state follows the item.
 */
package com.pelrelio.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;

import java.util.List;

import listitem.ListItem;

/**
 * The album rows: a pinned header per day, then the day's cell with its cover and count. In edit
 * mode each cell shows whether it is selected.
 */
public class PhotoAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PHOTO = 1;

    /**
     * The list is held by reference, so changes the caller makes appear after the list is redrawn.
     */
    private final List<ListItem> items;
    private boolean editMode;

    public PhotoAdapter(List<ListItem> items) {
        this.items = items;
    }

    public void setEditMode(boolean editMode) {
        // Stores the flag only; rows show it when the list next redraws them.
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_HEADER;
    }

    @Override
    public int getViewTypeCount() {
        // This matches the two type constants, so ListView keeps a separate recycle pool for
        // headers and for cells.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a header is treated as a photo cell, so the list may hold only
        // DayHeaderItem and PhotoItem.
        return items.get(position) instanceof DayHeaderItem ? TYPE_HEADER : TYPE_PHOTO;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);
        if (item instanceof DayHeaderItem) {
            // A recycled view comes from the header pool, so it already has the header layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_header, parent, false);
            }
            DayHeaderItem header = (DayHeaderItem) item;
            ((TextView) convertView.findViewById(R.id.tv_photo_day)).setText(header.getDay());
            ((TextView) convertView.findViewById(R.id.tv_photo_last)).setText(header.lastTimeLabel);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_day, parent, false);
        }
        PhotoItem photo = (PhotoItem) item;
        ((ImageView) convertView.findViewById(R.id.iv_photo_cover)).setImageURI(photo.cover);
        ((TextView) convertView.findViewById(R.id.tv_photo_count)).setText(String.valueOf(photo.count));
        // The video badge is set on every bind because recycled cells keep the previous item's
        // visibility.
        convertView.findViewById(R.id.iv_photo_video).setVisibility(photo.video ? View.VISIBLE : View.GONE);
        ImageView check = convertView.findViewById(R.id.iv_photo_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setSelected(photo.isSelected());
        return convertView;
    }
}
