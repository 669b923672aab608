// Stand-in for the camera SDK's device cache and the cloud's device lists (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmDevice;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices of each account, built from the settings file's accounts[].devices on first use. The SDK hands out
 * these objects themselves (its device cache), so a state change shows in every later answer.
 */
final class XmDeviceStore {
    private final Map<XmSdkManager.AccountState, List<XmDevice>> devices = new IdentityHashMap<>();
    private final Map<XmDevice, XmDeviceState> states = new IdentityHashMap<>();

    /** The account's devices (the live list); caller holds the SDK lock. */
    List<XmDevice> of(XmSdkManager.AccountState acc) {
        List<XmDevice> list = devices.get(acc);
        if (list == null) {
            list = new ArrayList<>();
            for (JSONObject d : acc.devices) {
                XmDevice dev = fromJson(d);
                list.add(dev);
                states.put(dev, XmDeviceState.fromJson(d));
            }
            devices.put(acc, list);
        }
        return list;
    }

    XmDevice find(XmSdkManager.AccountState acc, int cameraId) {
        if (acc == null) {
            return null;
        }
        for (XmDevice d : of(acc)) {
            if (d.getmCameraId() == cameraId) {
                return d;
            }
        }
        return null;
    }

    /** The device's own state; a device without one (found on the LAN) gets an empty one. */
    XmDeviceState state(XmDevice dev) {
        XmDeviceState s = states.get(dev);
        if (s == null) {
            s = new XmDeviceState();
            states.put(dev, s);
        }
        return s;
    }

    static XmDevice fromJson(JSONObject d) {
        return new XmDevice(d.optInt("cameraId"), d.optString("uuid", ""), d.optString("name", ""),
                d.optInt("devType", 0), d.optInt("iotType", 0), d.optInt("ownerType", XmDevice.OWNER),
                d.optString("serverCode", ""), d.optString("devPara", ""), d.optString("ipcIp", ""),
                d.optInt("ipcTcpPort", 0), d.optInt("parentId", 0), d.optBoolean("lowPower", false),
                d.optBoolean("baseStation", false), d.optBoolean("online", false));
    }
}
