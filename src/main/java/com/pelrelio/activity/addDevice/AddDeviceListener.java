package com.pelrelio.activity.addDevice;

/**
 * How a bind step moves the add-device flow on: to the next or previous step, the page of the current
 * step again, or the end of the flow with the device bound.
 */
public interface AddDeviceListener {
    void next();

    void last();

    void refreshPage();

    void onDeviceBound(String iotUuid);

    void onIotDeviceBound(String iotUuid);
}
