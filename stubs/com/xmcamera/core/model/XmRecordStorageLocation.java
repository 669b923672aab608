// Stand-in for the camera SDK's record storage location (not served by any registry).
package com.xmcamera.core.model;

/** Where a camera records: the mode number. */
public class XmRecordStorageLocation {
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
