// Stand-in for the camera SDK's cloud file download listener (not served by any registry).
package com.xmcamera.core.sysInterface;

public interface OnCloudFileDownLoadListener {
    void onNextFileDownLoadSuc();

    void onNextFileDownloading();
}
