// Stand-in for the IoT lamps reached through the camera SDK's cloud (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmIotLamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Each lamp (a device of the signed-in account with "iotType":1) keeps its state, first read from its "lamp"
 * object in the settings file: on, colorTemp, brightness, color [h,s,v], autoChange, speed.
 */
class XmIotLampStore {
    private final XmSdkManager sdk;
    private final Map<JSONObject, XmIotLamp> lamps = new IdentityHashMap<>();

    XmIotLampStore(XmSdkManager sdk) {
        this.sdk = sdk;
    }

    /** Caller holds the SDK lock. The live state of the lamp, or null for an unknown uuid. */
    XmIotLamp lamp(String uuid) {
        JSONObject dev = sdk.findCurrentDevice(uuid);
        if (dev == null || dev.optInt("iotType", 0) != 1) {
            return null;
        }
        XmIotLamp lamp = lamps.get(dev);
        if (lamp == null) {
            lamp = new XmIotLamp();
            JSONObject o = dev.optJSONObject("lamp");
            if (o != null) {
                lamp.on = o.optBoolean("on", lamp.on);
                lamp.colorTemp = o.optInt("colorTemp", lamp.colorTemp);
                lamp.brightness = o.optInt("brightness", lamp.brightness);
                JSONArray c = o.optJSONArray("color");
                if (c != null && c.length() >= 3) {
                    lamp.color = new float[]{(float) c.optDouble(0), (float) c.optDouble(1), (float) c.optDouble(2)};
                }
                lamp.autoChange = o.optBoolean("autoChange", lamp.autoChange);
                lamp.autoChangeSpeed = o.optInt("speed", lamp.autoChangeSpeed);
            }
            lamps.put(dev, lamp);
        }
        return lamp;
    }
}
