package com.pelrelio.activity.play;

/**
 * The record button was pressed (storage permission granted): start or stop recording.
 */
public interface RecordCallback {
    void onRecordClick();
}
