package com.pelrelio.activity.play;

/**
 * The snapshot button was pressed (storage permission granted).
 */
public interface CaptureCallback {
    void onCaptureClick();
}
