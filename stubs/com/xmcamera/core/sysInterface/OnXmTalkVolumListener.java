// Stand-in for the camera SDK's listener type (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface OnXmTalkVolumListener {
    void onVolumeChange(int decibels);
}
