// Stand-in for the camera SDK's log callback (not served by any registry).
package com.xmcamera.core.logger;

public interface LogCallback {
    void onLog(String log);
}
