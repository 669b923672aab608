// Stand-in for the camera SDK's firmware-version features (not served by any registry).
package com.xmcamera.core.model;

/** Features that depend on a minimum firmware version. */
public enum XmVersionFeature {
    Version_MinCloudIPCVersion6,
    Version_NetTfIndexFile,
    Version_PTZGuardAndAp
}
