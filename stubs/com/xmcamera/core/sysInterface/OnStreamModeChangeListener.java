// Stand-in for the camera SDK's listener type (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface OnStreamModeChangeListener {
    void onStreamModeChange(com.xmcamera.core.model.XmStreamMode mode);
}
