// Stand-in for the camera SDK's camera binder (not served by any registry).
package com.xmcamera.core.sysInterface;

import android.content.Context;

import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmQRCodeBindInfo;

public interface IXmBinderManager {
    // --- add-device area: QR code and 4G cameras (issue 8) ---
    void setOnBindListener(OnXmBindListener listener);

    boolean begin4gCameraWork(Context context, XmBindInfo info);

    String createQRCodeStr(String ssid, String password, XmQRCodeBindInfo info);

    void pauseWork();

    void exitAllWork();
}
