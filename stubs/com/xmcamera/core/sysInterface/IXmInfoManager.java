// Stand-in for the camera SDK's per-device information manager (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmInfoManager {
}
