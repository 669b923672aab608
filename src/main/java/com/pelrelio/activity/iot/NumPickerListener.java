package com.pelrelio.activity.iot;

/** The host of NumPickerDialogFragment; gets the number chosen with OK. */
public interface NumPickerListener {
    void onNumPicked(int num);
}
