package com.pelrelio.myutil;

import android.os.Build;

/**
 * Tells the phone's maker, for the vendor push channels.
 */
public class VendorUtils {
    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
