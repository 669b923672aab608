// Stand-in for the camera SDK's firmware parameters (not served by any registry).
package com.xmcamera.core.model;

/** A camera's firmware parameters. */
public class XmFwParams {
    public String version;

    public XmFwParams(String version) {
        this.version = version;
    }
}
