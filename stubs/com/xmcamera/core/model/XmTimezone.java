// Stand-in for the camera SDK's time zone setting (not served by any registry).
package com.xmcamera.core.model;

/** A camera's time zone, chosen by its index in TimeZoneArrays. */
public class XmTimezone {
    public static final String[] TimeZoneArrays = {"GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:00", "GMT-08:00",
            "GMT-07:00", "GMT-06:00", "GMT-05:00", "GMT-04:00", "GMT-03:00", "GMT-02:00", "GMT-01:00", "GMT+00:00",
            "GMT+01:00", "GMT+02:00", "GMT+03:00", "GMT+04:00", "GMT+05:00", "GMT+06:00", "GMT+07:00", "GMT+08:00",
            "GMT+09:00", "GMT+10:00", "GMT+11:00", "GMT+12:00"};

    private int zoneType;

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getZoneType() {
        return zoneType;
    }
}
