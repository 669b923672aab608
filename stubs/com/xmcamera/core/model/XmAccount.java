package com.xmcamera.core.model;

/**
 * Stand-in for the camera SDK's account (not served by any registry).
 */
public class XmAccount {

    private final int mUserId;

    public XmAccount(int userId) {
        mUserId = userId;
    }

    public int getmUserId() {
        return mUserId;
    }
}
