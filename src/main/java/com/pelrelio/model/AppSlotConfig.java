/*
 * Serializable holder for a slot configuration: an on/off switch plus three integer settings, with
 * plain getters and setters and a toString for logs.
 */
package com.pelrelio.model;

import android.text.TextUtils;

import java.io.Serializable;

public class AppSlotConfig implements Serializable {
    private String enable;
    private int interval;
    private int firstPlay;
    private int limit;

    public String getEnable() {
        return enable;
    }

    /**
     * True only for the exact lower-case string "on"; null, "ON" or "1" all give false.
     */
    public boolean isEnabled() {
        return TextUtils.equals("on", enable);
    }

    public int getInterval() {
        return interval;
    }

    public int getFirstPlay() {
        return firstPlay;
    }

    public int getLimit() {
        return limit;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setFirstPlay(int firstPlay) {
        this.firstPlay = firstPlay;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        return "AppSlotConfig{" +
                "enable='" + enable + '\'' +
                ", interval=" + interval +
                ", firstPlay=" + firstPlay +
                ", limit=" + limit +
                '}';
    }
}
