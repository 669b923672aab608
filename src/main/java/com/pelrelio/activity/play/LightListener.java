package com.pelrelio.activity.play;

/**
 * The light button was pressed.
 */
public interface LightListener {
    void onLightClick();
}
