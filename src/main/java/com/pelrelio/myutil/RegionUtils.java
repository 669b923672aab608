package com.pelrelio.myutil;

import com.xmcamera.core.sys.XmSdkManager;

/**
 * Rules that differ by the account's login region.
 */
public class RegionUtils {

    /** Accounts of the China region ("CN") do not go through the location check. */
    public static boolean isRestricted() {
        return "CN".equalsIgnoreCase(XmSdkManager.getInstance().xmGetUserLoginCountry());
    }
}
