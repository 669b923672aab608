// Stand-in for the camera SDK's binder: smart config of the cameras waiting to be added (not served by any registry).
package com.xmcamera.core.sys;

import android.content.Context;

import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmLinkType;
import com.xmcamera.core.sysInterface.IDeviceBindFilter;
import com.xmcamera.core.sysInterface.IXmBinderManager;
import com.xmcamera.core.sysInterface.OnXmBindListener;

/**
 * beginWork sends the Wi-Fi name and password (smart link); a waiting camera in pairing mode hears them, joins the
 * network when they match, and is bound to the signed-in account: addedSuccess, addedBySelf when the account has
 * it already, addedByOther when another account owns it. A wrong password leaves the camera unjoined (no answer).
 * Answers come on a worker thread, as the SDK's do.
 */
public class XmBinderManager implements IXmBinderManager {
    private final XmSdkManager sdk;
    private OnXmBindListener listener;
    private IDeviceBindFilter filter;
    private volatile boolean paused;
    private volatile boolean exited;

    XmBinderManager(XmSdkManager sdk) {
        this.sdk = sdk;
    }

    @Override
    public void setOnBindListener(OnXmBindListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDeviceFilter(IDeviceBindFilter filter) {
        this.filter = filter;
    }

    @Override
    public void beginWork(Context context, final String ssid, final String password, XmLinkType type) {
        exited = false;
        paused = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                bindWaitingCamera(ssid, password);
            }
        }, "xm-binder").start();
    }

    @Override
    public void beginJustConfigWifi(Context context, String ssid, String password) {
        XmBindWorld w = sdk.bindWorld();
        XmBindWorld.Device d = waitingCamera(w);
        if (d != null) {
            w.tell(d, ssid, password, 0);
        }
    }

    private XmBindWorld.Device waitingCamera(XmBindWorld w) {
        synchronized (w) {
            for (XmBindWorld.Device d : w.waiting) {
                if (d.type == 0 && d.joinedSsid == null) {
                    return d;
                }
            }
        }
        return null;
    }

    private void bindWaitingCamera(String ssid, String password) {
        XmBindWorld w = sdk.bindWorld();
        XmBindWorld.Device d = waitingCamera(w);
        int userId = sdk.xmGetCurAccount() == null ? 0 : sdk.xmGetCurAccount().getmUserId();
        if (d == null || !w.tell(d, ssid, password, userId)) {
            return;
        }
        if (exited || paused || (filter != null && filter.filter(d.uuid)) || listener == null) {
            return;
        }
        String me = sdk.xmGetCurAccount() == null ? "" : sdk.xmGetCurAccount().getmUsername();
        String owner = d.owner;
        if (owner != null && !owner.isEmpty() && !owner.equalsIgnoreCase(me)) {
            listener.addedByOther(d.uuid, owner);
        } else if (owner != null && owner.equalsIgnoreCase(me)) {
            listener.addedBySelf(d.uuid, me);
        } else if (sdk.addToCurAccount(d)) {
            XmDevice dev = sdk.xmFindDevice(d.cameraId);
            listener.addedSuccess(dev);
        }
    }

    @Override
    public void exitSendWork() {
    }

    @Override
    public void pauseWork() {
        paused = true;
    }

    @Override
    public void continueWork() {
        paused = false;
    }

    @Override
    public void exitAllWork() {
        exited = true;
    }
}
