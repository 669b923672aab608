// Stand-in for the devices waiting to be added and the cloud's bind records of the camera SDK (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmApSearchWifiRecvInfo;
import com.xmcamera.core.model.XmDevParamsFromAp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings JSON's "bind" part: {"wifi":[{ssid,password,bssid,rssi}], "waiting":[{uuid,type (0 camera,
 * 1 lamp, 2 socket),cameraId,name,version,apAddingVer,owner,country,maker}]}. A waiting device sits on its
 * own hotspot until it is told a Wi-Fi name and password that match one of "wifi"; then it joins that
 * network and, once it knows the user id, registers in the cloud under md5(userId + ssid). Binding it then
 * adds it to the signed-in account (unless "owner" names another account).
 */
public class XmBindWorld {

    static final class Device {
        String uuid;
        int type;
        int cameraId;
        String name;
        String version;
        int apAddingVer;
        String owner;
        String country;
        /** The maker web service's answer for it ({flag,url,url2}, m8.CountryChecker), or null. */
        JSONObject maker;
        String joinedSsid;
        int userId;
        boolean registered;
        /** What the camera reports on its hotspot: 0, or 1 after the router refused the password. */
        int apAddingStatus;
    }

    final List<String[]> wifi = new ArrayList<>();
    final List<Device> waiting = new ArrayList<>();
    final Map<String, String> cloudKeys = new HashMap<>();

    static XmBindWorld parse(JSONObject root) throws JSONException {
        XmBindWorld w = new XmBindWorld();
        JSONObject bind = root.optJSONObject("bind");
        if (bind == null) {
            return w;
        }
        JSONArray nets = bind.optJSONArray("wifi");
        for (int i = 0; nets != null && i < nets.length(); i++) {
            JSONObject n = nets.getJSONObject(i);
            w.wifi.add(new String[]{n.getString("ssid"), n.optString("password", ""), n.optString("bssid", ""),
                    String.valueOf(n.optInt("rssi", 3))});
        }
        JSONArray devs = bind.optJSONArray("waiting");
        for (int i = 0; devs != null && i < devs.length(); i++) {
            JSONObject d = devs.getJSONObject(i);
            Device dev = new Device();
            dev.uuid = d.getString("uuid");
            dev.type = d.optInt("type", 0);
            dev.cameraId = d.optInt("cameraId", 0);
            dev.name = d.optString("name", dev.uuid);
            dev.version = d.optString("version", "V5.0");
            dev.apAddingVer = d.optInt("apAddingVer", 0);
            dev.owner = d.optString("owner", "");
            dev.country = d.optString("country", "");
            dev.maker = d.optJSONObject("maker");
            w.waiting.add(dev);
        }
        return w;
    }

    /** The device whose hotspot the phone is on: the first waiting device that has not joined a network. */
    synchronized Device onHotspot() {
        for (Device d : waiting) {
            if (d.joinedSsid == null) {
                return d;
            }
        }
        return null;
    }

    synchronized XmDevParamsFromAp paramsFromAp() {
        Device d = onHotspot();
        return d == null ? null : new XmDevParamsFromAp(d.uuid, d.uuid, d.version, d.apAddingVer, d.apAddingStatus);
    }

    /** The networks the device on the hotspot can see, or null when no device answers. */
    synchronized List<XmApSearchWifiRecvInfo> searchWifi(int reqNum, int fromIdx) {
        if (onHotspot() == null) {
            return null;
        }
        List<XmApSearchWifiRecvInfo> out = new ArrayList<>();
        for (int i = fromIdx; i < wifi.size() && out.size() < reqNum; i++) {
            String[] n = wifi.get(i);
            out.add(new XmApSearchWifiRecvInfo(n[0], n[2], Integer.parseInt(n[3])));
        }
        return out;
    }

    /** The device told a Wi-Fi name and password joins it when they match; userId 0 = not told yet. */
    synchronized boolean tell(Device d, String ssid, String password, int userId) {
        for (String[] n : wifi) {
            if (n[0].equals(ssid) && n[1].equals(password)) {
                d.joinedSsid = ssid;
                d.userId = userId;
                register(d);
                return true;
            }
        }
        return false;
    }

    private void register(Device d) {
        if (d.joinedSsid != null && d.userId != 0 && !d.registered) {
            d.registered = true;
            cloudKeys.put(key(d.userId, d.joinedSsid), d.uuid);
        }
    }

    /** A lamp or socket that joined by AirKiss learns the user id from the app's UDP message. */
    synchronized void tellUserId(int userId) {
        for (Device d : waiting) {
            if (d.type != 0 && d.joinedSsid != null && d.userId == 0) {
                d.userId = userId;
                register(d);
            }
        }
    }

    synchronized Device find(String uuid) {
        for (Device d : waiting) {
            if (d.uuid.equals(uuid)) {
                return d;
            }
        }
        return null;
    }

    /** The maker entry of the waiting device with the uuid, null when none. */
    public synchronized JSONObject maker(String uuid) {
        Device d = find(uuid);
        return d == null ? null : d.maker;
    }

    static String key(int userId, String ssid) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest((userId + ssid).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // AirKiss: 511, data length, ssid length, then data and ssid bytes (each 0..255) as packet lengths.
    static final int AIRKISS_MARK = 511;

    static int[] genAirKiss(byte[] data, byte[] ssid) {
        int[] out = new int[3 + data.length + ssid.length];
        out[0] = AIRKISS_MARK;
        out[1] = data.length;
        out[2] = ssid.length;
        for (int i = 0; i < data.length; i++) {
            out[3 + i] = data[i] & 0xff;
        }
        for (int i = 0; i < ssid.length; i++) {
            out[3 + data.length + i] = ssid[i] & 0xff;
        }
        return out;
    }

    /**
     * The waiting lamps and sockets hear broadcast packet lengths; a whole sequence gives them the Wi-Fi
     * name and password (the data is header 2 bytes, phone IP 6 bytes, password). Returns whether one joined.
     */
    public synchronized boolean hearAirKiss(List<Integer> lengths) {
        for (int s = 0; s + 3 <= lengths.size(); s++) {
            if (lengths.get(s) != AIRKISS_MARK) {
                continue;
            }
            int dataLen = lengths.get(s + 1);
            int ssidLen = lengths.get(s + 2);
            if (s + 3 + dataLen + ssidLen > lengths.size() || dataLen < 8) {
                continue;
            }
            byte[] pw = new byte[dataLen - 8];
            byte[] ssid = new byte[ssidLen];
            for (int i = 0; i < pw.length; i++) {
                pw[i] = (byte) (int) lengths.get(s + 3 + 8 + i);
            }
            for (int i = 0; i < ssidLen; i++) {
                ssid[i] = (byte) (int) lengths.get(s + 3 + dataLen + i);
            }
            for (Device d : waiting) {
                if (d.type != 0 && d.joinedSsid == null
                        && tell(d, new String(ssid, StandardCharsets.UTF_8), new String(pw, StandardCharsets.UTF_8), 0)) {
                    return true;
                }
            }
        }
        return false;
    }
}
