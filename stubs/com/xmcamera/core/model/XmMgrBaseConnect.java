// Stand-in for the camera SDK's LAN manager connection parameters (not served by any registry).
package com.xmcamera.core.model;

/** Parameters of a direct connection to a camera on the LAN. */
public class XmMgrBaseConnect {
    public final int type;
    public final String ip;
    public final int port;
    public final int cameraId;

    public XmMgrBaseConnect(int type, String ip, int port, int cameraId) {
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.cameraId = cameraId;
    }
}
