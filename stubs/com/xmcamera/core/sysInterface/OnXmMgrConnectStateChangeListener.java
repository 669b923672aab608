// Stand-in for the camera SDK's manager-connection listener (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface OnXmMgrConnectStateChangeListener {
    void onChange(boolean connected);
}
