package com.pelrelio.activity.main;

import android.net.Uri;

import listitem.ListItem;

/**
 * The cell of one album day: how many media it has, its cover and whether the cover is a video.
 */
public class PhotoItem implements ListItem {
    final int count;
    final Uri cover;
    final boolean video;
    final boolean autoPlay;
    private boolean selected;

    public PhotoItem(int count, Uri cover, boolean video, boolean autoPlay) {
        this.count = count;
        this.cover = cover;
        this.video = video;
        this.autoPlay = autoPlay;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
