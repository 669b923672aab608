// Stand-in for the state a camera or lamp keeps on itself and in the cloud (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmCloudeOrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * One device's settings and cloud data, read from its entry in the settings file: features, permissions (for a
 * shared device), firmware version, lamp mode, alarm switch, TF card, SIM (4G), encryption, cloud order.
 */
final class XmDeviceState {
    final Set<String> features = new HashSet<>();
    /** null = every action allowed (the account owns the device). */
    Set<String> permissions;
    String version;
    int lampMode;
    boolean alarmOpen;
    int alarmLevel;
    boolean tfCard;
    String imsi;
    String cgsn;
    int encryptionLevel;
    int encryptionType;
    int zoneType = -1;
    int storageMode;
    long lanTime;
    /** null = unpaid (no order); only test code sets a paid order. */
    XmCloudeOrderInfo order;
    /** Set once the app fetched an order: what the SDK keeps in its own preferences. */
    String orderCache = "";
    boolean checkingCloudToday = true;

    static XmDeviceState fromJson(JSONObject d) {
        XmDeviceState s = new XmDeviceState();
        JSONArray f = d.optJSONArray("features");
        if (f != null) {
            for (int i = 0; i < f.length(); i++) {
                s.features.add(f.optString(i));
            }
        }
        JSONArray p = d.optJSONArray("permissions");
        if (p != null) {
            s.permissions = new HashSet<>();
            for (int i = 0; i < p.length(); i++) {
                s.permissions.add(p.optString(i));
            }
        }
        s.version = d.optString("version", "");
        s.lampMode = d.optInt("lampMode", 0);
        s.alarmOpen = d.optBoolean("alarmOpen", false);
        s.alarmLevel = d.optInt("alarmLevel", 1);
        s.tfCard = d.optBoolean("tfCard", false);
        s.imsi = d.optString("imsi", "");
        s.cgsn = d.optString("cgsn", "");
        s.encryptionLevel = d.optInt("encryptionLevel", 0);
        s.cloudPrompt = d.optJSONObject("cloudPrompt");
        s.upgrade = d.optString("upgrade", null);
        s.cloudImsi = d.optString("cloudImsi", s.imsi);
        s.cloudCgsn = d.optString("cloudCgsn", s.cgsn);
        return s;
    }

    // add-device area: the LED brightness set after a bind (xmSetLmParam), device scale
    int ledBrightness = -1;

    // device list area: the prompt the maker's cloud gives for the camera's cloud storage (style, function, msg,
    // url), while it has no cloud order
    JSONObject cloudPrompt;
    /** The newer firmware version the maker's cloud offers for the device, or null. */
    String upgrade;
    /** The SIM card the cloud has on record for a 4G camera (by default the one in the camera). */
    String cloudImsi;
    String cloudCgsn;
}
