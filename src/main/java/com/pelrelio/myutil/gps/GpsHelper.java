/*
 * Tells whether the GPS location provider is switched on, and gives false when the system has no
 * location manager.
 */
package com.pelrelio.myutil.gps;

import android.content.Context;
import android.location.LocationManager;

/**
 * The phone's location switch.
 */
public class GpsHelper {

    public static boolean isEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
