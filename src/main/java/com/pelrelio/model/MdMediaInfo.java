package com.pelrelio.model;

import android.net.Uri;

/**
 * One photo or video of the album: its MediaStore id and uri, file path, mime type, capture time
 * (ms) and its day ("yyyy-MM-dd").
 */
public class MdMediaInfo {
    public Uri uri;
    private String path;
    private String mimeType;
    private long id;
    private long time;
    private String transTime;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
