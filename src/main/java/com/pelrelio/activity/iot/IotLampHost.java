package com.pelrelio.activity.iot;

/**
 * The activity holding the lamp fragments. The set calls run on a background thread and report
 * whether the lamp took the values; the on..Set calls then run on the main thread.
 */
public interface IotLampHost {
    void switchLamp();

    boolean setLampBrightness(int colorTemp, int brightness);

    void onLampBrightnessSet(int colorTemp, int brightness);

    boolean setLampColor(float[] color);

    void onLampColorSet(float[] color);

    boolean setLampAutoChangeColors(float[][] palette);

    void onLampAutoChangeColorsSet(float[][] palette);
}
