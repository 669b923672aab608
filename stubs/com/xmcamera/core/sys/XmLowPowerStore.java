// Stand-in for the camera SDK's low-power (battery camera) settings (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmCommonControl;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmDeviceLowPowerState;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Battery level, deep-sleep mode and expected working hours of the signed-in account's low-power cameras, from
 * the settings file's device fields "battery", "psMode" and "expectWorkHours". Only an online low-power camera
 * answers; a set deep-sleep mode stays for later reads.
 */
final class XmLowPowerStore {
    private final Map<XmDevice, Integer> psModes = new HashMap<>();

    /** The device's raw JSON when it is an online low-power camera of the account, else null; caller holds the lock. */
    private static JSONObject reachable(XmSdkManager sdk, int cameraId) {
        XmDevice device = sdk.xmFindDevice(cameraId);
        if (device == null || !device.isLowPowerDevice() || !device.isOnline()) {
            return null;
        }
        for (JSONObject d : sdk.curAccountState().devices) {
            if (d.optInt("cameraId") == cameraId) {
                return d;
            }
        }
        return null;
    }

    XmCommonControl readonlyState(XmSdkManager sdk, int cameraId) {
        JSONObject d = reachable(sdk, cameraId);
        return d == null ? null : new XmCommonControl(d.optInt("battery", 100));
    }

    XmDeviceLowPowerState state(XmSdkManager sdk, int cameraId) {
        JSONObject d = reachable(sdk, cameraId);
        if (d == null) {
            return null;
        }
        Integer mode = psModes.get(sdk.xmFindDevice(cameraId));
        return new XmDeviceLowPowerState(mode != null ? mode : d.optInt("psMode", 0), d.optInt("expectWorkHours", 0));
    }

    boolean setDeepSleep(XmSdkManager sdk, int cameraId, boolean on) {
        if (reachable(sdk, cameraId) == null) {
            return false;
        }
        psModes.put(sdk.xmFindDevice(cameraId), on ? 1 : 0);
        return true;
    }
}
