// Stand-in for the camera SDK's LAN search (not served by any registry).
package com.xmcamera.core.sys;

import android.content.Context;

import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.IXmExtraBinderManager;
import com.xmcamera.core.sysInterface.IXmOnLanSearchDevListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;

/** LAN search: reports each device of the signed-in account's LAN (the settings file's "lanDevices"). */
public class XmExtraBinderManager implements IXmExtraBinderManager {
    static final int ERR_ID_LAN_SEARCH = 4;

    private final XmSdkManager sdk;
    private final List<IXmOnLanSearchDevListener> listeners = new ArrayList<>();

    XmExtraBinderManager(XmSdkManager sdk) {
        this.sdk = sdk;
    }

    @Override
    public synchronized void xmAddLanSearchListener(IXmOnLanSearchDevListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void xmBeginSearchDevInLan(Context context, final OnXmSimpleListener listener) {
        final List<XmDevice> found = sdk.lanDevices();
        final List<IXmOnLanSearchDevListener> to;
        synchronized (this) {
            to = new ArrayList<>(listeners);
        }
        XmSdkManager.postMain(new Runnable() {
            @Override
            public void run() {
                if (found == null) {
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(ERR_ID_LAN_SEARCH, XmSdkManager.ERR_NOT_LOGGED_IN));
                    }
                    return;
                }
                for (XmDevice d : found) {
                    for (IXmOnLanSearchDevListener l : to) {
                        l.onSearchedLanDev(d);
                    }
                }
                if (listener != null) {
                    listener.onSuc();
                }
            }
        });
    }
}
