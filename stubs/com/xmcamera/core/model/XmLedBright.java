// Stand-in for the camera SDK's lamp brightness model (not served by any registry).
package com.xmcamera.core.model;

/** A lamp's brightness: value on the device scale 0..255; values[0] is the same for the LM-param protocol. */
public class XmLedBright {
    public static final int DEVICE_MAX = 255;
    public static final int APP_MAX = 100;

    private int mode;
    private int value;
    private int[] values = new int[6];

    public static int tranBrightnessIpc2App(int v) {
        return Math.round(v * (float) APP_MAX / DEVICE_MAX);
    }

    public static int tranBrightnessApp2Ipc(int p) {
        return Math.round(p * (float) DEVICE_MAX / APP_MAX);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
