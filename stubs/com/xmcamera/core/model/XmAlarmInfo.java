// Stand-in for the camera SDK's alarm switch state (not served by any registry).
package com.xmcamera.core.model;

/** A camera's alarm switch state as the SDK reads it. */
public class XmAlarmInfo {
    public boolean open;
    public int level;

    public XmAlarmInfo(boolean open, int level) {
        this.open = open;
        this.level = level;
    }
}
