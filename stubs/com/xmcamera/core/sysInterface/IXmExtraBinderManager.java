// Stand-in for the camera SDK's LAN search manager (not served by any registry).
package com.xmcamera.core.sysInterface;

import android.content.Context;

public interface IXmExtraBinderManager {
    void xmAddLanSearchListener(IXmOnLanSearchDevListener listener);

    void xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener);

    void xmBeginSearchDevInLan(Context context, OnXmSimpleListener listener);
}
