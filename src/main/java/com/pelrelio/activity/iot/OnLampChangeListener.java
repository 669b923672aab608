package com.pelrelio.activity.iot;

/** Told when the user changed a lamp control. */
public interface OnLampChangeListener {
    void onChanged();
}
