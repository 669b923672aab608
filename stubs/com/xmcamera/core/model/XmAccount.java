// Stand-in for the camera SDK's account model (not served by any registry).
package com.xmcamera.core.model;

public class XmAccount {
    private final int userId;
    private final String username;
    private final String psw;
    private final int tokenType;
    private final boolean local;
    private final boolean demo;

    public XmAccount(int userId, String username, String psw, int tokenType, boolean local, boolean demo) {
        this.userId = userId;
        this.username = username;
        this.psw = psw;
        this.tokenType = tokenType;
        this.local = local;
        this.demo = demo;
    }

    public int getmUserId() {
        return userId;
    }

    public String getmUsername() {
        return username;
    }

    public String getmPsw() {
        return psw;
    }

    public int getmTokenType() {
        return tokenType;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isDemo() {
        return demo;
    }
}
