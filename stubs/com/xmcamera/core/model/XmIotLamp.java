// Stand-in for the camera SDK's IoT lamp state model (not served by any registry).
package com.xmcamera.core.model;

/** What a smart lamp holds: on/off, colour temperature and brightness, HSV colour, auto-change palette and speed. */
public class XmIotLamp {
    public boolean on;
    public int colorTemp = 6500;
    public int brightness = 40;
    public float[] color = {288, 1.0f, 1.0f};
    public float[][] palette = {{288, 1.0f, 1.0f}, {180, 1.0f, 1.0f}, {90, 1.0f, 1.0f}, {10, 1.0f, 1.0f}};
    public boolean autoChange;
    public int autoChangeSpeed = 5;

    public XmIotLamp copy() {
        XmIotLamp c = new XmIotLamp();
        c.on = on;
        c.colorTemp = colorTemp;
        c.brightness = brightness;
        c.color = color.clone();
        c.palette = new float[palette.length][];
        for (int i = 0; i < palette.length; i++) {
            c.palette[i] = palette[i].clone();
        }
        c.autoChange = autoChange;
        c.autoChangeSpeed = autoChangeSpeed;
        return c;
    }
}
