// Stand-in for the camera SDK's error model (not served by any registry).
package com.xmcamera.core.model;

public class XmErrInfo {
    public int errId;
    public long errCode;

    public XmErrInfo() {
    }

    public XmErrInfo(int errId, long errCode) {
        this.errId = errId;
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        return "XmErrInfo{errId=" + errId + ", errCode=" + errCode + "}";
    }
}
