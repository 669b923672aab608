// Stand-in for the camera SDK's bind filter (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IDeviceBindFilter {
    /** True = leave this device out. */
    boolean filter(String uuid);
}
