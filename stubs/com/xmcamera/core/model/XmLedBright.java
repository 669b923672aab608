// Stand-in for the camera SDK's LED brightness model (not served by any registry).
package com.xmcamera.core.model;

public class XmLedBright {
    private int mode;
    private int value;
    private int[] values;

    /** App brightness 0..100 to the camera's 0..255. */
    public static int tranBrightnessApp2Ipc(int app) {
        return Math.max(0, Math.min(100, app)) * 255 / 100;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getValue() {
        return value;
    }
}
