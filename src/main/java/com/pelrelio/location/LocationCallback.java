package com.pelrelio.location;

/**
 * The outcome of LocationPermissionHelper.checkLocationThenRun: exactly one method is called.
 */
public interface LocationCallback {
    void onLocationNotNeeded();

    void onLocationReady();

    void onLocationDisabled();

    void onPermissionDenied();
}
