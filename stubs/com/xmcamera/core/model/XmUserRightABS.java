// Stand-in for the camera SDK's account-rights summary (not served by any registry).
package com.xmcamera.core.model;

/** When the account's device rights last changed (seconds). */
public class XmUserRightABS {
    private final int last_modify_time;

    public XmUserRightABS(int last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    public int getLast_modify_time() {
        return last_modify_time;
    }
}
