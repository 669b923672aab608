// Stand-in for the camera SDK's LAN search listener (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface IXmOnLanSearchDevListener {
    void onSearchedLanDev(com.xmcamera.core.model.XmDevice device);
}
