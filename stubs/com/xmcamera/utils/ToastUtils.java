// Stand-in for the camera SDK's toast helper (not served by any registry).
package com.xmcamera.utils;

public class ToastUtils {
    private static int defaultLayout;

    private ToastUtils() {
    }

    /** The layout the SDK's toasts use. */
    public static void setDefaultLayout(int layoutId) {
        defaultLayout = layoutId;
    }
}
