// Stand-in for the camera SDK's encryption setting (not served by any registry).
package com.xmcamera.core.model;

/** A camera's stream encryption setting. */
public class XmEncryption {
    private int level;
    private int type;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }
}
