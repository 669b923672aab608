// Stand-in for the camera SDK's link types of a smart-config bind (not served by any registry).
package com.xmcamera.core.model;

public enum XmLinkType {
    SmartLink,
    MixLink,
    Scan_QR_Code
}
