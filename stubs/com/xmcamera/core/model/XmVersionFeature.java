// Stand-in for the camera SDK's firmware feature names (not served by any registry).
package com.xmcamera.core.model;

public enum XmVersionFeature {
    Version_NetTfIndexFile, Version_MinCloudIPCVersion6, Version_PTZGuardAndAp
}
