// Stand-in for the camera SDK's lamp/socket bind state model (not served by any registry).
package com.xmcamera.core.model;

public class XmIotBindState {
    private final int bindState;

    /** 0 never bound, 1 bound to this account, 2 bound by another account. */
    public XmIotBindState(int bindState) {
        this.bindState = bindState;
    }

    public int getBindState() {
        return bindState;
    }
}
