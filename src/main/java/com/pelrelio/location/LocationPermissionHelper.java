/*
 * Decides whether location can be used and reports the outcome through one of the LocationCallback
 * methods. Restricted regions skip location entirely. Otherwise an existing permission goes
 * straight to the GPS check, and a missing one is requested through PermissionHelper with a
 * listener that finishes the same check when the result arrives.
 */
package com.pelrelio.location;

import android.content.Context;

import com.pelrelio.myutil.RegionUtils;
import com.pelrelio.myutil.gps.GpsHelper;
import permission.PermissionHelper;
import com.pelrelio.myutil.permission.PermissionListener;

public class LocationPermissionHelper {

    public static void checkLocationThenRun(final Context context, final LocationCallback callback) {
        if (RegionUtils.isRestricted()) {
            callback.onLocationNotNeeded();
            return;
        }
        if (PermissionHelper.hasPermission(context, PermissionHelper.PermissionType.Location)) {
            if (!GpsHelper.isEnabled(context)) {
                callback.onLocationDisabled();
            } else {
                callback.onLocationReady();
            }

        } else {
            // The listener removes itself on its first result, whatever the request code, but acts
            // only for code 0, which is the code requested below.
            registerListener(new PermissionListener() {
                @Override
                public void onResult(boolean grant, int requestCode) {
                    PermissionHelper.unregister(this);
                    if (requestCode == 0) {
                        if (grant) {
                            if (!GpsHelper.isEnabled(context)) {
                                callback.onLocationDisabled();
                            } else {
                                callback.onLocationReady();
                            }
                        } else {
                            callback.onPermissionDenied();
                        }
                    }
                }
            });
            // The request asks for Location_wifi, while the check above tests Location.
            requestPermission(context, PermissionHelper.PermissionType.Location_wifi, 0);

        }
    }

    public static void registerListener(PermissionListener listener) {
        PermissionHelper.register(listener);
    }

    public static void requestPermission(Context context, PermissionHelper.PermissionType type, int requestCode) {
        new PermissionHelper().request(context, type, requestCode);
    }

}
