// Stand-in for the camera SDK's push-token parameter (not served by any registry).
package com.xmcamera.core.model;

public class XmParamPushToken {
    private final String user;
    private final int type;
    private final String token;

    public XmParamPushToken(String user, int type, String token) {
        this.user = user;
        this.type = type;
        this.token = token;
    }

    public String getUser() {
        return user;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
}
