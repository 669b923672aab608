// Stand-in for the camera SDK's generic control values of a device (not served by any registry).
package com.xmcamera.core.model;

/** A list of int values read from a device; index 0 of the low-power read-only state is the battery level in %. */
public class XmCommonControl {
    private final int[] values;

    public XmCommonControl(int... values) {
        this.values = values;
    }

    public int getValue(int index) {
        return values[index];
    }
}
