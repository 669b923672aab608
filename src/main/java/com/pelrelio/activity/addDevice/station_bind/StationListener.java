package com.pelrelio.activity.addDevice.station_bind;

import com.pelrelio.model.MdXmDevice;

/**
 * The host of the base-station pages: told the base station the user picked, or that a new one
 * should be added.
 */
public interface StationListener {
    void onAddBaseStation();

    void onBaseStationSelected(MdXmDevice device);
}
