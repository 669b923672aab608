// Stand-in for the camera SDK's per-device information manager (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAlarmInfo;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmCombineAlarmInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmEncryption;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFwParams;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.model.XmRecordStorageLocation;
import com.xmcamera.core.model.XmTFCard;
import com.xmcamera.core.model.XmTimezone;
import com.xmcamera.core.model.XmVersionFeature;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The information manager of one device: every answer comes from the device's state in the SDK stand-in. A device
 * that the signed-in account doesn't have gets ERR_NO_DEVICE; a call that needs the device itself, while it is
 * offline, gets ERR_OFFLINE.
 */
public class XmInfoManager implements IXmInfoManager {
    static final int ERR_ID_INFO = 3;
    static final long ERR_NO_DEVICE = 30001;
    static final long ERR_OFFLINE = 30002;
    static final long ERR_BAD_PARAM = 30003;

    final XmSdkManager sdk;
    final int cameraId;
    /** The version the app read last: what the SDK keeps locally. */
    private String localVersion = "";

    XmInfoManager(XmSdkManager sdk, int cameraId) {
        this.sdk = sdk;
        this.cameraId = cameraId;
    }

    /** A read or write on the device; runs under the SDK lock and reports on the main thread. */
    private interface Op<T> {
        T run(XmDevice dev, XmDeviceState st) throws OpErr;
    }

    private static final class OpErr extends Exception {
        final long code;

        OpErr(long code) {
            this.code = code;
        }
    }

    private <T> void call(final boolean needsOnline, final Op<T> op, final OnXmListener<T> listener,
            final OnXmSimpleListener simple) {
        T result = null;
        long err = 0;
        synchronized (sdk) {
            XmDevice dev = sdk.xmFindDevice(cameraId);
            if (dev == null) {
                err = ERR_NO_DEVICE;
            } else if (needsOnline && !dev.isOnline()) {
                err = ERR_OFFLINE;
            } else {
                try {
                    result = op.run(dev, sdk.deviceState(dev));
                } catch (OpErr e) {
                    err = e.code;
                }
            }
        }
        final T res = result;
        final long code = err;
        XmSdkManager.postMain(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    XmErrInfo info = new XmErrInfo(ERR_ID_INFO, code);
                    if (listener != null) {
                        listener.onErr(info);
                    }
                    if (simple != null) {
                        simple.onErr(info);
                    }
                } else {
                    if (listener != null) {
                        listener.onSuc(res);
                    }
                    if (simple != null) {
                        simple.onSuc();
                    }
                }
            }
        });
    }

    private XmDeviceState stateOrNull() {
        synchronized (sdk) {
            XmDevice dev = sdk.xmFindDevice(cameraId);
            return dev == null ? null : sdk.deviceState(dev);
        }
    }

    // ------------------------------------------------------------------ 4G

    @Override
    public Xm4GDeviceParam XmGet4gDeviceParams(int userId) {
        XmDeviceState st = stateOrNull();
        if (st == null || st.imsi.isEmpty()) {
            return null;
        }
        Xm4GDeviceParam p = new Xm4GDeviceParam();
        p.setImsi(st.imsi);
        p.setCgsn(st.cgsn);
        return p;
    }

    // ------------------------------------------------------------------ firmware version

    @Override
    public String xmGetCameraVersion() {
        return localVersion;
    }

    @Override
    public void xmGetCameraVersion(OnXmListener<String> listener) {
        call(true, new Op<String>() {
            @Override
            public String run(XmDevice dev, XmDeviceState st) {
                localVersion = st.version;
                return st.version;
            }
        }, listener, null);
    }

    @Override
    public void xmGetCameraVersionParall(OnXmListener<String> listener) {
        xmGetCameraVersion(listener);
    }

    @Override
    public String xmGetLocalCameraVersion() {
        return localVersion;
    }

    /** Minimum major version per feature; a version is "major.minor..." digits. */
    @Override
    public boolean xmIsValidVersionFeature(XmVersionFeature feature, String version) {
        if (version == null || version.isEmpty() || feature == null) {
            return false;
        }
        int major;
        try {
            major = Integer.parseInt(version.split("\\.")[0].replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return false;
        }
        switch (feature) {
            case Version_MinCloudIPCVersion6:
                return major >= 6;
            case Version_NetTfIndexFile:
                return major >= 7;
            default:
                return major >= 5;
        }
    }

    @Override
    public void xmGetFwParams(OnXmListener<XmFwParams> listener) {
        call(true, new Op<XmFwParams>() {
            @Override
            public XmFwParams run(XmDevice dev, XmDeviceState st) {
                return new XmFwParams(st.version);
            }
        }, listener, null);
    }

    // ------------------------------------------------------------------ cloud order (unpaid unless a test set one)

    @Override
    public void stopCheckIsBuyCloudToday() {
        XmDeviceState st = stateOrNull();
        if (st != null) {
            synchronized (sdk) {
                st.checkingCloudToday = false;
            }
        }
    }

    @Override
    public String xmGetCloudOrderFromSp() {
        XmDeviceState st = stateOrNull();
        return st == null ? "" : st.orderCache;
    }

    @Override
    public void xmGetCloudOrderInfo(OnXmListener<XmCloudeOrderInfo> listener) {
        call(false, new Op<XmCloudeOrderInfo>() {
            @Override
            public XmCloudeOrderInfo run(XmDevice dev, XmDeviceState st) {
                XmCloudeOrderInfo o = st.order == null ? new XmCloudeOrderInfo() : st.order;
                // only an order is kept: an unpaid camera leaves nothing behind
                st.orderCache = st.order == null ? "" : "{\"cloud_provider_id\":" + o.getCloud_provider_id()
                        + ",\"order_end_time\":" + o.getOrder_end_time() + "}";
                return o;
            }
        }, listener, null);
    }

    @Override
    public void xmUpdateCloudInfoFromServer(OnXmListener<XmCloudeOrderInfo> listener) {
        xmGetCloudOrderInfo(listener);
    }

    @Override
    public void xmUpdateCloudInfoFromServerByOfflineDev(OnXmListener<XmCloudeOrderInfo> listener) {
        xmGetCloudOrderInfo(listener);
    }

    // ------------------------------------------------------------------ lamp

    @Override
    public void xmGetIPCledCommomparas(OnXmListener<XmLampControl> listener) {
        call(true, new Op<XmLampControl>() {
            @Override
            public XmLampControl run(XmDevice dev, XmDeviceState st) {
                XmLampControl c = new XmLampControl();
                c.addSingleLampPara(1, st.lampMode);
                return c;
            }
        }, listener, null);
    }

    @Override
    public void xmSetIPCledCommomparas(final XmLampControl control, OnXmSimpleListener listener) {
        call(true, new Op<Object>() {
            @Override
            public Object run(XmDevice dev, XmDeviceState st) throws OpErr {
                int mode = control == null ? -1 : control.getValue(1);
                if (mode < 0 || mode > 3) {
                    throw new OpErr(ERR_BAD_PARAM);
                }
                st.lampMode = mode;
                return null;
            }
        }, null, listener);
    }

    // ------------------------------------------------------------------ alarm, TF card

    @Override
    public void xmGetSwitchAlarmState(OnXmListener<XmAlarmInfo> listener) {
        call(true, new Op<XmAlarmInfo>() {
            @Override
            public XmAlarmInfo run(XmDevice dev, XmDeviceState st) {
                return new XmAlarmInfo(st.alarmOpen, st.alarmLevel);
            }
        }, listener, null);
    }

    @Override
    public void xmSetCombineAlarmState(final XmCombineAlarmInfo info, OnXmSimpleListener listener) {
        call(true, new Op<Object>() {
            @Override
            public Object run(XmDevice dev, XmDeviceState st) throws OpErr {
                if (info == null) {
                    throw new OpErr(ERR_BAD_PARAM);
                }
                st.alarmOpen = info.isOpen();
                st.alarmLevel = info.getCombineAlarmLevel();
                return null;
            }
        }, null, listener);
    }

    /** A camera without the combine alarm: only its alarm switch. */
    @Override
    public void xmSetSwitchAlarmState(final boolean open, OnXmSimpleListener listener) {
        call(true, new Op<Object>() {
            @Override
            public Object run(XmDevice dev, XmDeviceState st) {
                st.alarmOpen = open;
                return null;
            }
        }, null, listener);
    }

    @Override
    public void xmGetTFCard(OnXmListener<List<XmTFCard>> listener) {
        call(true, new Op<List<XmTFCard>>() {
            @Override
            public List<XmTFCard> run(XmDevice dev, XmDeviceState st) {
                List<XmTFCard> cards = new ArrayList<>();
                if (st.tfCard) {
                    cards.add(new XmTFCard(32L << 30, 16L << 30));
                }
                return cards;
            }
        }, listener, null);
    }

    // ------------------------------------------------------------------ settings

    @Override
    public void xmSetEncryptionInfo(final XmEncryption encryption, String oldPsw, String newPsw,
            OnXmSimpleListener listener) {
        call(true, new Op<Object>() {
            @Override
            public Object run(XmDevice dev, XmDeviceState st) throws OpErr {
                if (encryption == null) {
                    throw new OpErr(ERR_BAD_PARAM);
                }
                st.encryptionLevel = encryption.getLevel();
                st.encryptionType = encryption.getType();
                return null;
            }
        }, null, listener);
    }

    @Override
    public void xmSetRecordStorageLocation(final XmRecordStorageLocation location, OnXmSimpleListener listener) {
        call(true, new Op<Object>() {
            @Override
            public Object run(XmDevice dev, XmDeviceState st) throws OpErr {
                if (location == null) {
                    throw new OpErr(ERR_BAD_PARAM);
                }
                st.storageMode = location.getMode();
                return null;
            }
        }, null, listener);
    }

    @Override
    public void xmSetTimezoneType(OnXmSimpleListener listener, final XmTimezone timezone) {
        call(true, new Op<Object>() {
            @Override
            public Object run(XmDevice dev, XmDeviceState st) throws OpErr {
                if (timezone == null || timezone.getZoneType() < 0
                        || timezone.getZoneType() >= XmTimezone.TimeZoneArrays.length) {
                    throw new OpErr(ERR_BAD_PARAM);
                }
                st.zoneType = timezone.getZoneType();
                return null;
            }
        }, null, listener);
    }

    @Override
    public void xmSyncLanIPCTime(final String ip, OnXmSimpleListener listener) {
        call(true, new Op<Object>() {
            @Override
            public Object run(XmDevice dev, XmDeviceState st) throws OpErr {
                if (ip == null || !ip.equals(dev.getmIpcIp())) {
                    throw new OpErr(ERR_BAD_PARAM);
                }
                st.lanTime = System.currentTimeMillis();
                return null;
            }
        }, null, listener);
    }

    // ------------------------------------------------------------------ cloud credential (alarm tab)

    /** A credential while the camera's cloud order runs; unpaid cameras get an error. */
    @Override
    public void xmGetCloudCredentialInfo(OnXmListener<com.xmcamera.core.model.XmCloudCredentialInfo> listener,
            android.text.format.Time pivot) {
        call(false, new Op<com.xmcamera.core.model.XmCloudCredentialInfo>() {
            @Override
            public com.xmcamera.core.model.XmCloudCredentialInfo run(XmDevice dev, XmDeviceState st) throws OpErr {
                if (st.order == null || st.order.getCloud_provider_id() == 0
                        || st.order.getOrder_end_time() <= System.currentTimeMillis() / 1000L) {
                    throw new OpErr(XmSdkManager.ERR_REC_CLOUD_CREDENTIAL);
                }
                return new com.xmcamera.core.model.XmCloudCredentialInfo(cameraId, st.order.getOrder_end_time());
            }
        }, listener, null);
    }

    // ---- play screen: lamp (XmPlayMedia holds the state)
    @Override
    public void xmResetCacheState(com.xmcamera.core.model.XmInfoCacheState state) {
        sdk.playMedia.resetCache(cameraId);
    }

    @Override
    public void xmGetBrightness(com.xmcamera.core.sysInterface.OnXmListener<com.xmcamera.core.model.XmLedBright> listener) {
        sdk.playMedia.getBrightness(cameraId, listener);
    }

    @Override
    public void xmGetLmParam(com.xmcamera.core.sysInterface.OnXmListener<com.xmcamera.core.model.XmLedBright> listener) {
        sdk.playMedia.getBrightness(cameraId, listener);
    }

    @Override
    public void xmSetBrightness(int value, com.xmcamera.core.sysInterface.OnXmSimpleListener listener) {
        sdk.playMedia.setBrightness(cameraId, value, listener);
    }

    @Override
    public void xmSetLmParam(com.xmcamera.core.model.XmLedBright bright, com.xmcamera.core.sysInterface.OnXmSimpleListener listener) {
        sdk.playMedia.setBrightness(cameraId, bright.getValues()[0], listener);
    }

    // ------------------------------------------------------------------ add-device area: after a bind

    /** Forgets what was read from the device, so the next version query asks it again. */
    @Override
    public void xmResetCacheStates() {
        localVersion = "";
    }

    /** The stand-in's cloud holds each device's cloud info itself, so there is nothing to fetch. */
    @Override
    public void updateCloudInfoBackGround(XmDevice device) {
    }

    @Override
    public void xmModifyDeviceName(final String name, OnXmSimpleListener listener) {
        call(false, new Op<Object>() {
            @Override
            public Object run(XmDevice dev, XmDeviceState st) throws OpErr {
                if (name == null || name.trim().isEmpty()) {
                    throw new OpErr(ERR_BAD_PARAM);
                }
                dev.setmName(name);
                return null;
            }
        }, null, listener);
    }

    // play area: storage mode and the timeline's credential call
    @Override
    public void xmGetRecordStorageLocationMode(OnXmListener<Integer> listener) {
        call(true, new Op<Integer>() {
            @Override
            public Integer run(XmDevice dev, XmDeviceState st) {
                return st.storageMode;
            }
        }, listener, null);
    }

    @Override
    public void xmGetCloudCredentialInfo(OnXmListener<com.xmcamera.core.model.XmCloudCredentialInfo> listener,
            android.text.format.Time pivot, boolean refresh) {
        xmGetCloudCredentialInfo(listener, pivot);
    }
}
