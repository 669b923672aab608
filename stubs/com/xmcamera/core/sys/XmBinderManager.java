// Stand-in for the camera SDK's binder: smart config, QR codes and 4G binding of the devices waiting to be added (not served by any registry).
package com.xmcamera.core.sys;

import android.content.Context;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmLinkType;
import com.xmcamera.core.model.XmQRCodeBindInfo;
import com.xmcamera.core.sysInterface.IDeviceBindFilter;
import com.xmcamera.core.sysInterface.IXmBinderManager;
import com.xmcamera.core.sysInterface.OnXmBindListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * beginWork sends the Wi-Fi name and password (smart link); a waiting camera in pairing mode hears them, joins the
 * network when they match, and is bound to the signed-in account: addedSuccess, addedBySelf when the account has
 * it already, addedByOther when another account owns it, addErr 500010 when it is of another country than the
 * account's. A wrong password leaves the camera unjoined (no answer).
 * Answers come on a worker thread, as the SDK's do.
 */
public class XmBinderManager implements IXmBinderManager {
    static final int ERR_ID_BIND = 7;
    static final long ERR_UNKNOWN_DEVICE = 70001;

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
        qrSsid = type == XmLinkType.Scan_QR_Code ? ssid : null;
        if (qrSsid != null) {
            bindCameraThatReadTheCode();
            return;
        }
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
        answerBind(d);
    }

    /** The joined camera binds to the signed-in account, unless another account or country has it or the flow stopped. */
    private void answerBind(XmBindWorld.Device d) {
        if (exited || paused || (filter != null && filter.filter(d.uuid)) || listener == null) {
            return;
        }
        String me = sdk.xmGetCurAccount() == null ? "" : sdk.xmGetCurAccount().getmUsername();
        String owner = d.owner;
        if (!d.country.isEmpty() && !d.country.equals(sdk.xmGetUserLoginCountry())) {
            listener.addErr(d.uuid, new XmErrInfo(ERR_ID_BIND, ERR_MANUFACTURER)); // another country's: the maker check
        } else if (owner != null && !owner.isEmpty() && !owner.equalsIgnoreCase(me)) {
            listener.addedByOther(d.uuid, owner);
        } else if (owner != null && owner.equalsIgnoreCase(me)) {
            listener.addedBySelf(d.uuid, me);
        } else if (sdk.addToCurAccount(d)) {
            XmDevice dev = sdk.xmFindDevice(d.cameraId);
            listener.addedSuccess(dev);
        }
    }

    // --- add-device area: QR code and 4G cameras: a 4G camera is a waiting device of the bind state;
    // its 16-character id is its uuid and its secret key is derived from the uuid. begin4gCameraWork finds the
    // camera whose md5(uuid + key) starts with the bind info's ssid and binds it to the signed-in account from a
    // worker thread. A QR code carries the Wi-Fi name, password and bind data as JSON; a waiting device that sees
    // it joins the Wi-Fi; the QR link (beginWork with Scan_QR_Code) binds the camera that joined so.

    /** The 16-character id printed on a 4G camera is its uuid; "" for anything else. */
    static String analysis4GUuid(String code) {
        return code != null && code.matches("[0-9A-Za-z]{16}") ? code.toUpperCase() : "";
    }

    static String md5(String text) {
        try {
            byte[] h = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera's secret key, "" when no waiting device has the uuid. */
    String secretKey(String uuid) {
        return sdk.bindWorld().find(uuid) == null ? "" : md5("4g" + uuid).substring(0, 16);
    }

    @Override
    public boolean begin4gCameraWork(Context context, final XmBindInfo info) {
        if (info == null || info.ssid == null || info.ssid.length() != 32) {
            return false;
        }
        exited = false;
        paused = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                bind4g(info.ssid);
            }
        }, "Xm4gBind").start();
        return true;
    }

    private void bind4g(String md5Key) {
        XmBindWorld.Device found = null;
        XmBindWorld w = sdk.bindWorld();
        synchronized (w) {
            for (XmBindWorld.Device d : w.waiting) {
                if (md5(d.uuid + secretKey(d.uuid)).startsWith(md5Key)) {
                    found = d;
                }
            }
        }
        OnXmBindListener l = listener;
        if (exited || paused || l == null) {
            return;
        }
        if (found == null) {
            l.addErr("", new XmErrInfo(ERR_ID_BIND, ERR_UNKNOWN_DEVICE));
            return;
        }
        String me = sdk.xmGetCurAccount() == null ? "" : sdk.xmGetCurAccount().getmUsername();
        if (found.owner != null && !found.owner.isEmpty()) {
            if (found.owner.equalsIgnoreCase(me)) {
                l.addedBySelf(found.uuid, found.owner);
            } else {
                l.addedByOther(found.uuid, found.owner);
            }
            return;
        }
        if (!sdk.addToCurAccount(found)) {
            l.onDevConnectMgrErr(found.uuid);
            return;
        }
        XmDevice dev = sdk.xmFindDevice(found.cameraId);
        l.addedSuccess(dev);
    }

    @Override
    public String createQRCodeStr(String ssid, String password, XmQRCodeBindInfo info) {
        try {
            return new JSONObject().put("s", ssid).put("p", password).put("u", info.userId).put("d", info.domain)
                    .put("l", info.language).put("b", info.bssid).put("g", info.gateWayIp).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A waiting device reads a QR code shown to it and joins the Wi-Fi it names; false when none could. */
    public boolean deviceSeesQRCode(String text) {
        try {
            JSONObject qr = new JSONObject(text);
            XmBindWorld w = sdk.bindWorld();
            XmBindWorld.Device d = w.onHotspot();
            boolean joined = d != null && w.tell(d, qr.getString("s"), qr.getString("p"), qr.getInt("u"));
            if (joined && qrSsid != null) {
                bindCameraThatReadTheCode();
            }
            return joined;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The Wi-Fi of the QR-link work going on (beginWork with Scan_QR_Code), else null. */
    private volatile String qrSsid;

    /** QR link: the camera that read the code and joined its Wi-Fi binds, answered on a worker thread. */
    private void bindCameraThatReadTheCode() {
        XmBindWorld w = sdk.bindWorld();
        XmBindWorld.Device found = null;
        synchronized (w) {
            for (XmBindWorld.Device d : w.waiting) {
                if (d.type == 0 && qrSsid != null && qrSsid.equals(d.joinedSsid)) {
                    found = d;
                }
            }
        }
        final XmBindWorld.Device d = found;
        if (d != null) {
            qrSsid = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answerBind(d);
                }
            }, "xm-binder").start();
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

    // --- add-device area: camera on its hotspot: the camera at the hotspot address takes the bind
    // info. Mode 1 hands it the Wi-Fi and account and it binds at once. Mode 2 is a handshake: the camera
    // joins the Wi-Fi (leaving its hotspot) or, with a wrong password, stays and reports AAS_ROUTER_PASSWORD_ERR;
    // then beginIpcApWork binds it (answerBind: another country's camera answers addErr 500010), or
    // (ap_adding_ver 1, app_ack 1) it binds itself in the cloud.
    static final long ERR_MANUFACTURER = 500010;
    static final int AAS_ROUTER_PASSWORD_ERR = 1;

    @Override
    public boolean beforeIpcApWork(Context context, final XmBindInfo info, int mode) {
        XmBindWorld w = sdk.bindWorld();
        XmBindWorld.Device d = w.find(info.uuid);
        if (d == null || d.type != 0 || (d != w.onHotspot() && !(mode == 2 && info.app_ack == 1))) {
            return false;
        }
        if (mode == 1) {
            return beginIpcApWork(context, info, mode);
        }
        if (info.app_ack == 0 && !w.tell(d, info.ssid, info.password, info.userId)) {
            d.apAddingStatus = AAS_ROUTER_PASSWORD_ERR;
        } else if (info.ap_adding_ver == 1 && info.app_ack == 1 && d.joinedSsid != null
                && (d.owner == null || d.owner.isEmpty()) && sdk.addToCurAccount(d)) {
            sdk.rightsChanged();
        }
        return true;
    }

    @Override
    public boolean beginIpcApWork(Context context, final XmBindInfo info, final int mode) {
        exited = false;
        paused = false;
        final XmBindWorld.Device d = sdk.bindWorld().find(info.uuid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mode == 1) {
                    bindWaitingCamera(info.ssid, info.password);
                } else if (d != null && d.joinedSsid != null) {
                    answerBind(d);
                }
            }
        }, "xm-binder").start();
        return true;
    }
}
