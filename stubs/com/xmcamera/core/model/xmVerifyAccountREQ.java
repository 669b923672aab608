// Stand-in for the camera SDK's account check request (not served by any registry).
package com.xmcamera.core.model;

/** The account name and the encoded password the app asks the cloud to check. */
public class xmVerifyAccountREQ {
    private String user_name = "";
    private String pass = "";

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPass() {
        return pass;
    }
}
