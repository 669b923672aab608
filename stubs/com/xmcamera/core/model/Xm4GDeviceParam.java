// Stand-in for the camera SDK's 4G device parameters (not served by any registry).
package com.xmcamera.core.model;

/** A 4G camera's SIM data: IMSI and CGSN. */
public class Xm4GDeviceParam {
    private String imsi;
    private String cgsn;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getCgsn() {
        return cgsn;
    }

    public void setCgsn(String cgsn) {
        this.cgsn = cgsn;
    }
}
