// Stand-in for the camera SDK's binder (not served by any registry).
package com.xmcamera.core.sysInterface;

import android.content.Context;

import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmLinkType;
import com.xmcamera.core.model.XmQRCodeBindInfo;

public interface IXmBinderManager {
    void setOnBindListener(OnXmBindListener listener);

    void setDeviceFilter(IDeviceBindFilter filter);

    void beginWork(Context context, String ssid, String password, XmLinkType type);

    void beginJustConfigWifi(Context context, String ssid, String password);

    void exitSendWork();

    void pauseWork();

    void continueWork();

    void exitAllWork();

    // --- add-device area: QR code and 4G cameras ---
    boolean begin4gCameraWork(Context context, XmBindInfo info);

    String createQRCodeStr(String ssid, String password, XmQRCodeBindInfo info);

    // --- add-device area: camera on its hotspot ---
    boolean beforeIpcApWork(Context context, XmBindInfo info, int mode);

    boolean beginIpcApWork(Context context, XmBindInfo info, int mode);
}
