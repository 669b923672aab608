package com.pelrelio.model;

import java.io.Serializable;

/** How often the cloud-storage guide popped up for a user. */
public class CloudGuideLocalDataBean implements Serializable {
    private int popupCount;

    public int getPopupCount() {
        return popupCount;
    }

    public void setPopupCount(int popupCount) {
        this.popupCount = popupCount;
    }
}
