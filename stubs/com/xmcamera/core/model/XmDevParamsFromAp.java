// Stand-in for the camera SDK's model of what a camera tells about itself on its hotspot (not served by any registry).
package com.xmcamera.core.model;

public class XmDevParamsFromAp {
    private final String mac_id;
    private final String mac;
    private final String version;
    private final int ap_adding_ver;
    private final int ap_adding_status;

    public XmDevParamsFromAp(String mac_id, String mac, String version, int ap_adding_ver, int ap_adding_status) {
        this.mac_id = mac_id;
        this.mac = mac;
        this.version = version;
        this.ap_adding_ver = ap_adding_ver;
        this.ap_adding_status = ap_adding_status;
    }

    public String getMac_id() {
        return mac_id;
    }

    public String getMac() {
        return mac;
    }

    public String getVersion() {
        return version;
    }

    public int getAp_adding_ver() {
        return ap_adding_ver;
    }

    public int getAp_adding_status() {
        return ap_adding_status;
    }

    @Override
    public String toString() {
        return "XmDevParamsFromAp{mac_id=" + mac_id + ", version=" + version + ", ap_adding_ver=" + ap_adding_ver + "}";
    }
}
