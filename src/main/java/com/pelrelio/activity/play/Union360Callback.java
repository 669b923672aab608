package com.pelrelio.activity.play;

/**
 * The 360 button was pressed.
 */
public interface Union360Callback {
    void onUnion360Click();
}
