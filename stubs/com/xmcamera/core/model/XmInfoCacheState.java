// Stand-in for the camera SDK's cached-info kinds (not served by any registry).
package com.xmcamera.core.model;

public enum XmInfoCacheState {
    LedBright
}
