// Stand-in for the camera SDK's cloud file read listener (not served by any registry).
package com.xmcamera.core.sysInterface;

import com.xmcamera.core.model.XmFileReadEvent;

public interface OnXmFileReadListener {
    void onFileReadEvent(XmFileReadEvent ev);
}
