// Stand-in for the camera SDK's bind information model (not served by any registry).
package com.xmcamera.core.model;

/**
 * What a bind flow hands to a device: the Wi-Fi it should join, the account it should join, and where the
 * device is reached while the phone is on its hotspot.
 */
public class XmBindInfo {
    public int userId;
    public String ssid = "";
    public String bssid = "";
    public String password = "";
    public String language = "";
    public String domain = "";
    public String uuid = "";
    public int gateWayIp;
    public int timezone;
    public int ap_adding_ver;
    public int app_ack;
    public String padding = "";
    public String user_name = "";
    public int session;
    public String mgrIp = "";
    public String bindIp = "";
    public int bindIpInt;
    public int bindPort;
    public int ipc_bind_type;

    public int getUserId() {
        return userId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }

    public String getLanguage() {
        return language;
    }

    public String getDomain() {
        return domain;
    }

    public int getGateWayIp() {
        return gateWayIp;
    }

    public int getIpc_bind_type() {
        return ipc_bind_type;
    }

    @Override
    public String toString() {
        return "XmBindInfo{userId=" + userId + ", ssid=" + ssid + ", uuid=" + uuid + ", bindIp=" + bindIp
                + ":" + bindPort + ", ap_adding_ver=" + ap_adding_ver + "}";
    }
}
