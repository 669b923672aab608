// Stand-in for the camera SDK's QR-code bind data (not served by any registry).
package com.xmcamera.core.model;

public class XmQRCodeBindInfo {
    public final String domain;
    public final String language;
    public final String bssid;
    public final int userId;
    public final int gateWayIp;

    public XmQRCodeBindInfo(String domain, String language, String bssid, int userId, int gateWayIp) {
        this.domain = domain;
        this.language = language;
        this.bssid = bssid;
        this.userId = userId;
        this.gateWayIp = gateWayIp;
    }
}
