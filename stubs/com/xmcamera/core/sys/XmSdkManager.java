// Stand-in for the camera SDK's system entry point (not served by any registry).
package com.xmcamera.core.sys;

import android.os.Handler;
import android.os.Looper;

import com.xmcamera.core.event.XmSysEvent;
import com.xmcamera.core.logger.ZzLoggerConfiger;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmParamPushToken;
import com.xmcamera.core.sysInterface.IXmSystem;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * In-memory stand-in for the camera SDK and its cloud. The first state comes from the JSON file named by the
 * system property {@code xm.sdk.state}; {@link #loadState(String)} replaces it. One object (an XmSystem)
 * serves XmSdkManager.getInstance(), XmSystem.getInstance() and getXmSystem().
 */
public class XmSdkManager implements IXmSystem {

    public static final String STATE_PROPERTY = "xm.sdk.state";

    // errId = the operation, errCode = the reason
    static final int ERR_ID_LOGIN = 1;
    static final long ERR_LOGIN_EMPTY = 10001;
    static final long ERR_LOGIN_NO_USER = 10002;
    static final long ERR_LOGIN_WRONG_PSW = 10003;

    static final int PUSH_TOKEN_OK = 0;
    static final int PUSH_TOKEN_BAD_PARAM = -1;
    static final int PUSH_TOKEN_NOT_LOGGED_IN = -2;
    static final int PUSH_TOKEN_OTHER_USER = -3;

    /** One account of the cloud, as the settings file describes it. */
    static final class AccountState {
        int userId;
        String username;
        String password;
        int tokenType;
        boolean local;
        boolean demo;
        String pushToken;
        int pushTokenType;
        /** Kept raw for now; device models are built from these later. */
        final List<JSONObject> devices = new ArrayList<>();
    }

    /** The whole cloud state; replaced as one piece by loadState. */
    static final class State {
        String serverCode = "";
        String country = "";
        /** The newest firmware per login country: {"US": {"version": ..., "note": ...}}. */
        JSONObject firmware;
        final List<AccountState> accounts = new ArrayList<>();
        XmBindWorld bind = new XmBindWorld();
    }

    private final XmSysEvent sysEvent = new XmSysEvent();
    private final ZzLoggerConfiger logger = new ZzLoggerConfiger();

    private State state;
    private AccountState curAccount;
    private XmAccount curAccountModel;
    private boolean iotLoggedIn;

    protected XmSdkManager() {
        state = readStateFile(System.getProperty(STATE_PROPERTY));
    }

    // ------------------------------------------------------------------ entry points

    public static XmSdkManager getInstance() {
        return XmSystem.getInstance();
    }

    public static IXmSystem getXmSystem() {
        return XmSystem.getInstance();
    }

    // ------------------------------------------------------------------ test / run seeding (no app code calls these)

    /** Replaces the whole state with the given settings JSON; the current account is cleared, listeners stay. */
    public static void loadState(String json) {
        State parsed;
        try {
            parsed = parseState(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad SDK state JSON: " + e.getMessage(), e);
        }
        XmSdkManager sdk = getInstance();
        synchronized (sdk) {
            sdk.state = parsed;
            sdk.curAccount = null;
            sdk.curAccountModel = null;
            sdk.iotLoggedIn = false;
        }
        sdk.logger.log("state replaced: " + parsed.accounts.size() + " account(s)");
    }

    /** The push token the "server" holds for the current account, or null. */
    public synchronized String getPushToken() {
        return curAccount == null ? null : curAccount.pushToken;
    }

    /** The push token the "server" holds for the named account, or null. */
    public synchronized String getPushToken(String username) {
        AccountState acc = findAccount(username);
        return acc == null ? null : acc.pushToken;
    }

    // ------------------------------------------------------------------ system, logging, events

    @Override
    public ZzLoggerConfiger xmGetLoggerConfiger() {
        return logger;
    }

    @Override
    public XmSysEvent xmGetSysEventDistributor() {
        return sysEvent;
    }

    @Override
    public synchronized String xmGetServerCode() {
        return state.serverCode;
    }

    @Override
    public synchronized String xmGetUserLoginCountry() {
        return state.country;
    }

    // ------------------------------------------------------------------ account

    @Override
    public void xmLogin(String user, String psw, final OnXmListener<XmAccount> listener) {
        final XmAccount account;
        final String server;
        long err = 0;
        synchronized (this) {
            AccountState acc = null;
            if (user == null || user.trim().isEmpty() || psw == null || psw.isEmpty()) {
                err = ERR_LOGIN_EMPTY;
            } else if ((acc = findAccount(user.trim())) == null) {
                err = ERR_LOGIN_NO_USER;
            } else if (!psw.equals(acc.password)) {
                err = ERR_LOGIN_WRONG_PSW;
            }
            if (err == 0) {
                curAccount = acc;
                curAccountModel = new XmAccount(acc.userId, acc.username, acc.password, acc.tokenType,
                        acc.local, acc.demo);
                iotLoggedIn = true;
            }
            account = curAccountModel;
            server = state.serverCode;
        }
        if (err != 0) {
            logger.log("login failed user=" + user + " code=" + err);
            final XmErrInfo info = new XmErrInfo(ERR_ID_LOGIN, err);
            if (listener != null) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onErr(info);
                    }
                });
            }
            return;
        }
        logger.log("login ok user=" + account.getmUsername() + " id=" + account.getmUserId());
        sysEvent.fireLogined(String.valueOf(account.getmUserId()), server);
        if (listener != null) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    listener.onSuc(account);
                }
            });
        }
    }

    @Override
    public synchronized XmAccount xmGetCurAccount() {
        return curAccountModel;
    }

    @Override
    public void xmLogout() {
        String userId;
        synchronized (this) {
            if (curAccount == null) {
                return;
            }
            userId = String.valueOf(curAccount.userId);
            curAccount = null;
            curAccountModel = null;
            iotLoggedIn = false;
        }
        logger.log("logout user id=" + userId);
        sysEvent.fireLogout(userId, "logout");
    }

    @Override
    public void xmIotLogout() {
        boolean was;
        synchronized (this) {
            was = iotLoggedIn;
            iotLoggedIn = false;
        }
        if (was) {
            logger.log("iot logout");
        }
    }

    // ------------------------------------------------------------------ push

    @Override
    public int XmSetPushToken(XmParamPushToken param) {
        int ret;
        synchronized (this) {
            if (param == null || param.getToken() == null) {
                ret = PUSH_TOKEN_BAD_PARAM;
            } else if (curAccount == null) {
                ret = PUSH_TOKEN_NOT_LOGGED_IN;
            } else if (param.getUser() == null || !param.getUser().equalsIgnoreCase(curAccount.username)) {
                ret = PUSH_TOKEN_OTHER_USER;
            } else {
                // an empty token (sent at logout) clears the account's token
                curAccount.pushToken = param.getToken().isEmpty() ? null : param.getToken();
                curAccount.pushTokenType = param.getType();
                ret = PUSH_TOKEN_OK;
            }
        }
        logger.log("set push token ret=" + ret);
        return ret;
    }

    // ------------------------------------------------------------------ state helpers

    /** Caller holds the lock. */
    AccountState findAccount(String username) {
        if (username == null) {
            return null;
        }
        for (AccountState a : state.accounts) {
            if (username.equalsIgnoreCase(a.username)) {
                return a;
            }
        }
        return null;
    }

    static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private State readStateFile(String path) {
        if (path == null || path.isEmpty()) {
            return new State();
        }
        File f = new File(path);
        if (!f.isFile()) {
            logger.log("no SDK state file at " + path);
            return new State();
        }
        try {
            return parseState(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            logger.log("bad SDK state file " + path + ": " + e);
            return new State();
        }
    }

    static State parseState(String json) throws JSONException {
        State s = new State();
        if (json == null || json.trim().isEmpty()) {
            return s;
        }
        JSONObject root = new JSONObject(json);
        s.serverCode = root.optString("serverCode", "");
        s.country = root.optString("country", "");
        s.firmware = root.optJSONObject("firmware");
        JSONArray accounts = root.optJSONArray("accounts");
        if (accounts != null) {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                AccountState acc = new AccountState();
                acc.userId = a.getInt("userId");
                acc.username = a.getString("username");
                acc.password = a.optString("password", "");
                acc.tokenType = a.optInt("tokenType", 0);
                acc.local = a.optBoolean("local", false);
                acc.demo = a.optBoolean("demo", false);
                JSONArray devs = a.optJSONArray("devices");
                if (devs != null) {
                    for (int j = 0; j < devs.length(); j++) {
                        acc.devices.add(devs.getJSONObject(j));
                    }
                }
                s.accounts.add(acc);
            }
        }
        s.bind = XmBindWorld.parse(root);
        return s;
    }

    // ------------------------------------------------------------------ devices (device list area)

    static final int ERR_ID_DEVICE_LIST = 2;
    static final long ERR_NOT_LOGGED_IN = 20001;

    private final XmDeviceStore deviceStore = new XmDeviceStore();
    private final java.util.Map<Integer, XmInfoManager> infoManagers = new java.util.HashMap<>();

    /** The signed-in account's state, or null; caller holds the lock. */
    AccountState curAccountState() {
        return curAccount;
    }

    /** The signed-in account's devices (the live list); caller holds the lock. */
    List<com.xmcamera.core.model.XmDevice> curDevices() {
        return curAccount == null ? new ArrayList<com.xmcamera.core.model.XmDevice>() : deviceStore.of(curAccount);
    }

    @Override
    public synchronized com.xmcamera.core.model.XmDevice xmFindDevice(int cameraId) {
        return deviceStore.find(curAccount, cameraId);
    }

    @Override
    public void xmGetDeviceList(final OnXmListener<List<com.xmcamera.core.model.XmDevice>> listener) {
        final List<com.xmcamera.core.model.XmDevice> list;
        final long listErr;
        synchronized (this) {
            listErr = curAccount == null ? ERR_NOT_LOGGED_IN : ERR_SERVER_UNREACHABLE;
            if (curAccount == null || !serverReachable) {
                list = null;
            } else {
                list = new ArrayList<>();
                for (com.xmcamera.core.model.XmDevice d : deviceStore.of(curAccount)) {
                    if (d.getmOwnerType() != com.xmcamera.core.model.XmDevice.LAN) {
                        list.add(d);
                    }
                }
            }
        }
        if (listener == null) {
            return;
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                if (list == null) {
                    listener.onErr(new XmErrInfo(ERR_ID_DEVICE_LIST, listErr));
                } else {
                    listener.onSuc(list);
                }
            }
        });
    }

    @Override
    public synchronized com.xmcamera.core.sysInterface.IXmInfoManager xmGetInfoManager(int cameraId) {
        XmInfoManager m = infoManagers.get(cameraId);
        if (m == null) {
            m = new XmInfoManager(this, cameraId);
            infoManagers.put(cameraId, m);
        }
        return m;
    }

    static final int ERR_ID_DEVICE = 5;
    static final long ERR_NO_DEVICE = 50001;
    static final long ERR_NOT_SHARED = 50002;
    static final long ERR_OTHER_SERVER = 50003;

    private final XmExtraBinderManager extraBinderManager = new XmExtraBinderManager(this);
    private final List<com.xmcamera.core.sysInterface.OnXmMgrConnectStateChangeListener> mgrListeners =
            new ArrayList<>();
    private boolean mgrConnected = true;

    /** The device's own state; caller holds the lock. */
    XmDeviceState deviceState(com.xmcamera.core.model.XmDevice dev) {
        return deviceStore.state(dev);
    }

    /** The devices a LAN search finds (owner type LAN), or null when no one is signed in. */
    synchronized List<com.xmcamera.core.model.XmDevice> lanDevices() {
        if (curAccount == null) {
            return null;
        }
        List<com.xmcamera.core.model.XmDevice> list = new ArrayList<>();
        for (com.xmcamera.core.model.XmDevice d : deviceStore.of(curAccount)) {
            if (d.getmOwnerType() == com.xmcamera.core.model.XmDevice.LAN) {
                list.add(d);
            }
        }
        return list;
    }

    private void answer(final OnXmSimpleListener listener, final long err) {
        if (listener == null) {
            return;
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                if (err == 0) {
                    listener.onSuc();
                } else {
                    listener.onErr(new XmErrInfo(ERR_ID_DEVICE, err));
                }
            }
        });
    }

    @Override
    public synchronized boolean xmCheckFeature(com.xmcamera.core.model.XmFeatureAction feature, int cameraId) {
        com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
        return d != null && feature != null && deviceStore.state(d).features.contains(feature.name());
    }

    /** An owned device allows everything; a shared one what its "permissions" list; an unknown one nothing. */
    @Override
    public synchronized boolean xmCheckPermisson(com.xmcamera.core.model.XmPermissonAction action, int cameraId) {
        com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
        if (d == null || action == null) {
            return false;
        }
        java.util.Set<String> perms = deviceStore.state(d).permissions;
        return perms == null ? !d.isShared() : perms.contains(action.name());
    }

    /** The signed-in account may do everything except in a demo account. */
    @Override
    public synchronized boolean xmCheckAccountPermisstion(com.xmcamera.core.model.XmPermissonAction action) {
        return curAccount != null && !curAccount.demo;
    }

    /** Whether the device sits on the server the account signed in to. */
    @Override
    public synchronized boolean xmCheckDevIsCommonServer(int cameraId) {
        com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
        return d == null || d.getmServerCode().isEmpty() || d.getmServerCode().equals(state.serverCode);
    }

    /** Connects to the device's own server: the signed-in server becomes the device's. */
    @Override
    public boolean xmConnectToDevServer(int cameraId, OnXmSimpleListener listener) {
        long err = 0;
        synchronized (this) {
            com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
            if (d == null) {
                err = ERR_NO_DEVICE;
            } else if (!d.getmServerCode().isEmpty()) {
                state.serverCode = d.getmServerCode();
            }
        }
        answer(listener, err);
        return err == 0;
    }

    /** The server code of the login country: the signed-in server. */
    @Override
    public boolean xmReLocateCountry(final OnXmListener<String> listener) {
        final String code;
        synchronized (this) {
            code = curAccount == null ? null : state.serverCode;
        }
        if (listener != null) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    if (code == null) {
                        listener.onErr(new XmErrInfo(ERR_ID_DEVICE, ERR_NOT_LOGGED_IN));
                    } else {
                        listener.onSuc(code);
                    }
                }
            });
        }
        return code != null;
    }

    @Override
    public void xmDeleteDevice(int cameraId, String uuid, OnXmSimpleListener listener) {
        long err = 0;
        synchronized (this) {
            com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
            if (d == null || (uuid != null && !uuid.equals(d.getmUuid()))) {
                err = ERR_NO_DEVICE;
            } else if (!xmCheckDevIsCommonServer(cameraId)) {
                err = ERR_OTHER_SERVER;
            } else {
                deviceStore.of(curAccount).remove(d);
                infoManagers.remove(cameraId);
            }
        }
        logger.log("delete device " + cameraId + " err=" + err);
        answer(listener, err);
    }

    @Override
    public synchronized boolean xmDeleteIotDevice(String uuid) {
        if (curAccount == null || uuid == null) {
            return false;
        }
        for (com.xmcamera.core.model.XmDevice d : deviceStore.of(curAccount)) {
            if (d.isIotDevice() && uuid.equals(d.getmUuid())) {
                deviceStore.of(curAccount).remove(d);
                infoManagers.remove(d.getmCameraId());
                return true;
            }
        }
        return false;
    }

    /** Drops a device shared with the user: it leaves the user's list. */
    @Override
    public void xmDeleteShareDevice(int cameraId, int userId, OnXmSimpleListener listener) {
        long err = 0;
        synchronized (this) {
            com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
            if (d == null || curAccount.userId != userId) {
                err = ERR_NO_DEVICE;
            } else if (!d.isShared()) {
                err = ERR_NOT_SHARED;
            } else {
                deviceStore.of(curAccount).remove(d);
                infoManagers.remove(cameraId);
            }
        }
        answer(listener, err);
    }

    @Override
    public synchronized void reMoveInfoManager(int cameraId) {
        infoManagers.remove(cameraId);
    }

    @Override
    public com.xmcamera.core.sysInterface.IXmExtraBinderManager xmGetExtraBinderManager() {
        return extraBinderManager;
    }

    /** A direct LAN connection to a device: it must be known and sit at the given address. */
    @Override
    public void xmSetLanMgrConnect(com.xmcamera.core.model.XmMgrBaseConnect connect, OnXmSimpleListener listener) {
        long err = 0;
        synchronized (this) {
            com.xmcamera.core.model.XmDevice d = connect == null ? null : xmFindDevice(connect.cameraId);
            if (d == null || connect.ip == null || !connect.ip.equals(d.getmIpcIp())
                    || connect.port != d.getmIpcTcpPort()) {
                err = ERR_NO_DEVICE;
            }
        }
        answer(listener, err);
    }

    @Override
    public synchronized boolean isXmMgrConnected() {
        return curAccount != null && mgrConnected;
    }

    @Override
    public synchronized void registerOnMgrConnectChangeListener(
            com.xmcamera.core.sysInterface.OnXmMgrConnectStateChangeListener listener) {
        if (listener != null && !mgrListeners.contains(listener)) {
            mgrListeners.add(listener);
        }
    }

    @Override
    public synchronized void unregisterOnMgrConnectChangeListener(
            com.xmcamera.core.sysInterface.OnXmMgrConnectStateChangeListener listener) {
        mgrListeners.remove(listener);
    }

    // test / run seeding of device state (no app code calls these)

    /** A device of the signed-in account comes online or goes offline in the cloud. */
    public synchronized void setDeviceOnline(int cameraId, boolean online) {
        com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
        if (d != null) {
            d.setOnline(online);
        }
    }

    /** The connection to the manager server drops or comes back; listeners hear it on the main thread. */
    public void setMgrConnected(final boolean connected) {
        final List<com.xmcamera.core.sysInterface.OnXmMgrConnectStateChangeListener> to;
        synchronized (this) {
            mgrConnected = connected;
            to = new ArrayList<>(mgrListeners);
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                for (com.xmcamera.core.sysInterface.OnXmMgrConnectStateChangeListener l : to) {
                    l.onChange(connected);
                }
            }
        });

    }

    // ------------------------------------------------------------------ add-device area: devices on their hotspot, lamp binding

    /** The devices waiting to be added (tests let them hear broadcasts through it). */
    public synchronized XmBindWorld bindWorld() {
        return state.bind;
    }

    /** Adds a bound device to the signed-in account; false when nobody is signed in. */
    synchronized boolean addToCurAccount(XmBindWorld.Device d) {
        if (curAccount == null) {
            return false;
        }
        for (com.xmcamera.core.model.XmDevice dev : curDevices()) {
            if (d.uuid.equals(dev.getmUuid())) {
                return true;
            }
        }
        try {
            JSONObject dev = new JSONObject();
            dev.put("cameraId", d.cameraId);
            dev.put("uuid", d.uuid);
            dev.put("name", d.name);
            dev.put("online", true);
            dev.put("iotType", d.type);
            com.xmcamera.core.model.XmDevice added = XmDeviceStore.fromJson(dev);
            curDevices().add(added);
            deviceState(added).version = d.version;
        } catch (JSONException e) {
            return false;
        }
        d.owner = curAccount.username;
        return true;
    }

    public boolean XmCheckConnectIPCServer(int ip, int port) {
        return bindWorld().onHotspot() != null;
    }

    public com.xmcamera.core.model.XmDevParamsFromAp XmGetIpcMacAndDevTypeNew(int ip) {
        return bindWorld().paramsFromAp();
    }

    public List<com.xmcamera.core.model.XmApSearchWifiRecvInfo> sendIpcAp2SearchWifi(com.xmcamera.core.model.XmApSearchWifiReqInfo req) {
        return bindWorld().searchWifi(req.getReqNum(), req.getFromIdx());
    }

    /** Hands the Wi-Fi name, password and user id to the lamp or socket on the hotspot; false when none answers. */
    public boolean sendApBindInfo(com.xmcamera.core.model.XmBindInfo info) {
        XmBindWorld w = bindWorld();
        XmBindWorld.Device d = w.onHotspot();
        if (d == null || d.type == 0) {
            return false;
        }
        w.tell(d, info.ssid, info.password, info.userId);
        return true;
    }

    public String xmGetIotUuidBykey(String key) {
        XmBindWorld w = bindWorld();
        synchronized (w) {
            String uuid = w.cloudKeys.get(key);
            return uuid == null ? "" : uuid;
        }
    }

    public com.xmcamera.core.model.XmIotBindState xmGetIotBindState(String uuid) {
        XmBindWorld.Device d = bindWorld().find(uuid);
        if (d == null) {
            return null;
        }
        synchronized (this) {
            if (d.owner == null || d.owner.isEmpty()) {
                return new com.xmcamera.core.model.XmIotBindState(0);
            }
            boolean mine = curAccount != null && d.owner.equalsIgnoreCase(curAccount.username);
            return new com.xmcamera.core.model.XmIotBindState(mine ? 1 : 2);
        }
    }

    /** Binds the lamp or socket to the signed-in account; null when that fails. */
    public String xmBindIotDevice(String iotUuid, String uuid) {
        XmBindWorld.Device d = bindWorld().find(uuid);
        com.xmcamera.core.model.XmIotBindState st = xmGetIotBindState(uuid);
        if (d == null || st.getBindState() == 2 || !addToCurAccount(d)) {
            return null;
        }
        return d.uuid;
    }

    public int[] xmGenAirKissData(byte[] data, byte[] ssid) {
        return XmBindWorld.genAirKiss(data, ssid);
    }

    /** The lamps that joined by AirKiss learn the account to register under. */
    public boolean xmSendAirkissUDPMsgToIotDevice(String target, String mgrIp, int userId, String domain) {
        bindWorld().tellUserId(userId);
        return true;
    }

    // ------------------------------------------------------------------ schedules and IoT lamps

    private final XmScheduleStore scheduleStore = new XmScheduleStore(this);
    private final XmIotLampStore lampStore = new XmIotLampStore(this);

    /** Blocking. onlyGet 1 reads the camera's schedule, else the items replace it; null for an unknown camera. */
    @Override
    public synchronized com.xmcamera.core.model.XmSchedule xmSchedule(com.xmcamera.core.model.XmSchedule schedule) {
        com.xmcamera.core.model.XmSchedule res = schedule == null ? null : scheduleStore.schedule(schedule);
        logger.log("schedule camera=" + (schedule == null ? "-" : schedule.getCameraId()) + " -> " + res);
        return res;
    }

    /** Blocking. A copy of the lamp's state, or null for an unknown lamp. */
    @Override
    public synchronized com.xmcamera.core.model.XmIotLamp xmGetIotLamp(String uuid) {
        com.xmcamera.core.model.XmIotLamp lamp = lampStore.lamp(uuid);
        return lamp == null ? null : lamp.copy();
    }

    /** Blocking. Sends the whole state to the lamp; false for an unknown lamp. */
    @Override
    public synchronized boolean xmSetIotLamp(String uuid, com.xmcamera.core.model.XmIotLamp state) {
        com.xmcamera.core.model.XmIotLamp lamp = lampStore.lamp(uuid);
        if (lamp == null || state == null) {
            return false;
        }
        com.xmcamera.core.model.XmIotLamp c = state.copy();
        lamp.on = c.on;
        lamp.colorTemp = c.colorTemp;
        lamp.brightness = c.brightness;
        lamp.color = c.color;
        lamp.palette = c.palette;
        lamp.autoChange = c.autoChange;
        lamp.autoChangeSpeed = c.autoChangeSpeed;
        logger.log("lamp " + uuid + " on=" + lamp.on + " bright=" + lamp.brightness + " auto=" + lamp.autoChange);
        return true;
    }

    /** Caller holds the lock. The settings entry of a device the current account (still) has, or null. */
    JSONObject findCurrentDevice(int cameraId) {
        if (curAccount == null || deviceStore.find(curAccount, cameraId) == null) {
            return null;
        }
        for (JSONObject d : curAccount.devices) {
            if (d.optInt("cameraId", -1) == cameraId) {
                return d;
            }
        }
        return null;
    }

    /** Caller holds the lock. */
    JSONObject findCurrentDevice(String uuid) {
        for (com.xmcamera.core.model.XmDevice d : curDevices()) {
            if (d.getmUuid().equals(uuid)) {
                return findCurrentDevice(d.getmCameraId());
            }
        }
        return null;
    }

    static final long ERR_SERVER_UNREACHABLE = 20002;
    private boolean serverReachable = true;

    /** The cloud's device list can't be reached (the list call fails) or can again. */
    public synchronized void setServerReachable(boolean reachable) {
        serverReachable = reachable;
    }

    // ------------------------------------------------------------------ low-power cameras (rest area)

    private final XmLowPowerStore lowPower = new XmLowPowerStore();

    @Override
    public synchronized com.xmcamera.core.model.XmCommonControl XmGetLowpowerReadonlyState(int cameraId) {
        return lowPower.readonlyState(this, cameraId);
    }

    @Override
    public synchronized com.xmcamera.core.model.XmDeviceLowPowerState XmLowPowerState(int cameraId) {
        return lowPower.state(this, cameraId);
    }

    @Override
    public synchronized boolean XmSetLowPowerDeepSleep(int cameraId, boolean enable) {
        return lowPower.setDeepSleep(this, cameraId, enable);
    }

    // ------------------------------------------------------------------ recordings and cloud index (alarm tab)

    static final int ERR_ID_RECORD = 6;
    static final long ERR_REC_OFFLINE = 60001;
    static final long ERR_REC_NO_TF_CARD = 60002;
    static final long ERR_REC_NO_DEVICE = 60003;
    static final long ERR_REC_CLOUD_CREDENTIAL = 60004;
    static final long ERR_REC_CLOUD_FILE = 60005;

    /**
     * Test seeding (no app code calls it): gives the camera a paid cloud order until orderEnd (epoch s), a plan
     * that keeps 7 days of recordings (the config's second "|" field).
     */
    public static void setCloudOrder(int cameraId, int providerId, int orderEnd) {
        XmSdkManager sdk = getInstance();
        synchronized (sdk) {
            com.xmcamera.core.model.XmDevice dev = sdk.xmFindDevice(cameraId);
            if (dev != null) {
                sdk.deviceState(dev).order = new com.xmcamera.core.model.XmCloudeOrderInfo(providerId,
                        (int) (System.currentTimeMillis() / 1000L), orderEnd, "plan|7|");
            }
        }
    }

    final XmRecordStore recordStore = new XmRecordStore(this);

    /** Posts onSuc(value), or onErr(errCode) when errCode != 0, to the main looper. */
    static <T> void answer(final OnXmListener<T> listener, final T value, final long errCode) {
        if (listener == null) {
            return;
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                if (errCode != 0) {
                    listener.onErr(new XmErrInfo(ERR_ID_RECORD, errCode));
                } else {
                    listener.onSuc(value);
                }
            }
        });
    }

    static void answerSimple(final com.xmcamera.core.sysInterface.OnXmSimpleListener listener, final long errCode) {
        if (listener == null) {
            return;
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                if (errCode != 0) {
                    listener.onErr(new XmErrInfo(ERR_ID_RECORD, errCode));
                } else {
                    listener.onSuc();
                }
            }
        });
    }

    @Override
    public void xmGetRemoteDeviceListFromNet(int cameraId, android.text.format.Time begin, android.text.format.Time end,
            OnXmListener<List<com.xmcamera.core.model.XmRemoteFile>> listener) {
        List<com.xmcamera.core.model.XmRemoteFile> files = null;
        long err;
        synchronized (this) {
            JSONObject cam = recordStore.camera(cameraId);
            err = tfCardError(cam, cameraId);
            if (err == 0) {
                files = recordStore.tfFiles(cam, begin.toMillis(false) / 1000, end.toMillis(false) / 1000);
            }
        }
        answer(listener, files, err);
    }

    @Override
    public void xmDowncloudFile(int cameraId, com.xmcamera.core.model.XmCloudCredentialInfo credential,
            String cloudPath, String localPath, String dnsServer,
            com.xmcamera.core.sysInterface.OnXmSimpleListener listener) {
        String content = null;
        synchronized (this) {
            JSONObject cam = recordStore.camera(cameraId);
            if (cam != null && credential != null && credential.getCameraId() == cameraId
                    && credential.getExpireTime() > System.currentTimeMillis() / 1000) {
                content = recordStore.cloudObject(cameraId, cam, cloudPath);
            }
        }
        long err = content == null ? ERR_REC_CLOUD_CREDENTIAL : 0;
        if (content != null) {
            try {
                XmRecordStore.write(localPath, content);
            } catch (java.io.IOException e) {
                err = ERR_REC_CLOUD_FILE;
            }
        }
        answerSimple(listener, err);
    }

    @Override
    public List<com.xmcamera.core.model.XmCloudInfo> parseCloudFileByIndex(String localPath, long start, long end) {
        try {
            // The play screen's timeline names the index's folder: the index files in it.
            java.io.File[] files = new java.io.File(localPath).listFiles();
            if (files != null) {
                List<com.xmcamera.core.model.XmCloudInfo> list = new ArrayList<>();
                for (java.io.File f : files) {
                    list.addAll(XmRecordStore.parse(XmRecordStore.read(f.getPath()), start, end));
                }
                return list;
            }
            return XmRecordStore.parse(XmRecordStore.read(localPath), start, end);
        } catch (java.io.IOException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void xmModifyCloudIndexFile(long start, long end, String localPath, long dayStart) {
        try {
            XmRecordStore.write(localPath, XmRecordStore.remove(XmRecordStore.read(localPath), start, end));
        } catch (java.io.IOException e) {
            logger.log("modify cloud index failed: " + e);
        }
    }

    @Override
    public void xmUploadCloudIndexFile(int cameraId, com.xmcamera.core.model.XmCloudCredentialInfo credential,
            String cloudPath, String localPath, String dnsServer,
            com.xmcamera.core.sysInterface.OnXmSimpleListener listener) {
        long err = 0;
        try {
            String content = XmRecordStore.read(localPath);
            synchronized (this) {
                if (credential == null || credential.getCameraId() != cameraId
                        || recordStore.camera(cameraId) == null) {
                    err = ERR_REC_CLOUD_CREDENTIAL;
                } else {
                    recordStore.putCloudObject(cameraId, cloudPath, content);
                }
            }
        } catch (java.io.IOException e) {
            err = ERR_REC_CLOUD_FILE;
        }
        answerSimple(listener, err);
    }

    // ------------------------------------------------------------------ play screen (live view, playback, talk)

    final XmPlayMedia playMedia = new XmPlayMedia(this);
    private final XmRealplayCtrl realplayCtrl = new XmRealplayCtrl(playMedia);
    private final XmPlaybackCtrl playbackCtrl = new XmPlaybackCtrl();
    private final XmFilePlayCtrl filePlayCtrl = new XmFilePlayCtrl();
    private final java.util.Map<Integer, XmTalkManager> talkManagers = new java.util.HashMap<>();

    @Override
    public com.xmcamera.core.sysInterface.IXmRealplayCameraCtrl xmGetRealplayController() {
        return realplayCtrl;
    }

    @Override
    public com.xmcamera.core.sysInterface.IXmPlaybackCameraCtrl xmGetPlaybackController() {
        return playbackCtrl;
    }

    @Override
    public com.xmcamera.core.sysInterface.IXmFilePlayCtrl xmGetFilePlayController() {
        return filePlayCtrl;
    }

    @Override
    public synchronized XmTalkManager xmGetTalkManager(int cameraId) {
        XmTalkManager m = talkManagers.get(cameraId);
        if (m == null) {
            m = new XmTalkManager(playMedia, cameraId);
            talkManagers.put(cameraId, m);
        }
        return m;
    }

    /** Test/run reading, no app code calls it: the lamp brightness the camera holds (device scale), or null. */
    public Integer lampBrightness(int cameraId) {
        return playMedia.brightnessOf(cameraId);
    }

    // ------------------------------------------------------------------ add-device area: the binder
    // ------------------------------------------------------------------ add-device area: QR code and 4G cameras

    private final XmBinderManager binderManager = new XmBinderManager(this);

    public XmBinderManager xmGetBinderManager() {
        return binderManager;
    }

    public String XmAnalysis4GUuid(String code) {
        return XmBinderManager.analysis4GUuid(code);
    }

    public String XmGet4gCameraScretKey(String uuid) {
        return binderManager.secretKey(uuid);
    }

    // ------------------------------------------------------------------ add-device area: camera on its hotspot

    /** When the signed-in account's device rights last changed (seconds); 0 = not since the start. */
    private int rightsModified;

    /** The sign-in's session: one number per sign-in, 0 when nobody is signed in. */
    @Override
    public synchronized int XmGetSessionId() {
        return curAccount == null ? 0 : System.identityHashCode(curAccount);
    }

    @Override
    public synchronized com.xmcamera.core.model.XmUserRightABS XmGetUserRightABS() {
        return curAccount == null ? null : new com.xmcamera.core.model.XmUserRightABS(rightsModified);
    }

    synchronized void rightsChanged() {
        rightsModified = (int) (System.currentTimeMillis() / 1000);
    }

    public com.xmcamera.core.model.XmDevParamsFromAp XmGetIpcMacAndDevType(int ip) {
        return bindWorld().paramsFromAp();
    }

    /** The camera checks the account through the cloud: the signed-in name and its md5-hex password. */
    public synchronized boolean VerifyNetwork(com.xmcamera.core.model.xmVerifyAccountREQ req) {
        return curAccount != null && curAccount.username.equals(req.getUser_name())
                && XmBinderManager.md5(curAccount.password).equals(req.getPass());
    }

    // ------------------------------------------------------------------ play area: TF-card index of a day

    /**
     * Writes the camera's TF recordings of the day of time (in timeZone) as an index file ("begin end type"
     * lines) and sends it as one NetTfIndexFileInfo packet after answering.
     */
    @Override
    public void xmSearchRemoteIndexFile(int cameraId, com.xmcamera.core.model.XmShmTime time, String timeZone,
            OnXmSimpleListener listener) {
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone(timeZone));
        day.clear();
        day.set(time.nYear, time.nMonth - 1, time.nDay);
        long dayStart = day.getTimeInMillis() / 1000L;
        StringBuilder index = new StringBuilder();
        long err;
        int userId = 0;
        synchronized (this) {
            JSONObject cam = recordStore.camera(cameraId);
            err = tfCardError(cam, cameraId);
            if (err == 0) {
                userId = xmGetCurAccount().getmUserId();
                for (com.xmcamera.core.model.XmRemoteFile f : recordStore.tfFiles(cam, dayStart, dayStart + 86399)) {
                    index.append(f.getmBeginTime()).append(' ').append(f.getmEndTime()).append(' ')
                            .append(f.getmAlarmType()).append('\n');
                }
            }
        }
        String path = null;
        if (err == 0) {
            try {
                java.io.File file = java.io.File.createTempFile("tfindex_" + cameraId + "_", ".idx");
                path = file.getPath();
                XmRecordStore.write(path, index.toString());
            } catch (java.io.IOException e) {
                err = ERR_REC_CLOUD_FILE;
            }
        }
        answerSimple(listener, err);
        if (err == 0) {
            final com.xmcamera.core.model.XmNetTfIndexFileInfo info =
                    new com.xmcamera.core.model.XmNetTfIndexFileInfo(cameraId, userId, dayStart, path, 1, 1);
            sysEvent.fireNetTfIndexFileInfo(info);
        }
    }

    /** The entries of a received TF index file. */
    @Override
    public void xmParseAllNetTfIndexFile(com.xmcamera.core.model.XmAllNetTfIndexFile file,
            OnXmListener<List<com.xmcamera.core.model.XmAlarmFile>> listener) {
        List<com.xmcamera.core.model.XmAlarmFile> list = null;
        long err = 0;
        try {
            list = new ArrayList<>();
            for (com.xmcamera.core.model.XmCloudInfo c : XmRecordStore.parse(XmRecordStore.read(file.getFileIndexPath()),
                    0, Long.MAX_VALUE)) {
                list.add(new com.xmcamera.core.model.XmAlarmFile(c.getStartTime(), c.getEndTime(), c.getAlarmType()));
            }
        } catch (java.io.IOException | RuntimeException e) {
            err = ERR_REC_CLOUD_FILE;
        }
        answer(listener, list, err);
    }

    // ------------------------------------------------------------------ device list area: cloud prompts

    /**
     * Read by the prompt service's stand-in (stubs/cloud/CloudRequest), no app code calls it: the cloud-storage
     * prompt ("cloudPrompt" of the device's state) of a camera without a cloud order, or null.
     */
    public synchronized com.xmcamera.core.model.XmCloudResult cloudPrompt(int cameraId) {
        com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
        XmDeviceState st = d == null ? null : deviceState(d);
        if (st == null || st.cloudPrompt == null || st.order != null) {
            return null;
        }
        org.json.JSONObject p = st.cloudPrompt;
        String msg = p.optString("msg", "");
        return new com.xmcamera.core.model.XmCloudResult(new com.xmcamera.core.model.XmCloudInformation(
                p.optString("function", null), 0, p.optInt("style", 1), "", msg, msg, p.optString("url", "")), null);
    }

    /**
     * Read by the device monitor, as the maker's cloud tells it: the newer firmware version offered for a camera
     * ("upgrade" of the device's state), or null.
     */
    public synchronized String upgradeVersion(int cameraId) {
        com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
        XmDeviceState st = d == null ? null : deviceState(d);
        return st == null ? null : st.upgrade;
    }

    /**
     * Read by the upgrade service's stand-in (stubs/m8/CountryChecker): the newest firmware's version and note
     * for a login country ("firmware" of the state), or null.
     */
    public synchronized JSONObject firmware(String country) {
        return state.firmware == null ? null : state.firmware.optJSONObject(country);
    }

    /**
     * Read by the 4G card service's stand-in (stubs/cloud/Cloud4GParamLoader), no app code calls it: the SIM card
     * the cloud has on record for a 4G camera, or null.
     */
    public synchronized com.xmcamera.core.model.Xm4GDeviceParam cloudSim(int cameraId) {
        com.xmcamera.core.model.XmDevice d = xmFindDevice(cameraId);
        XmDeviceState st = d == null ? null : deviceState(d);
        if (st == null || st.cloudImsi.isEmpty()) {
            return null;
        }
        com.xmcamera.core.model.Xm4GDeviceParam p = new com.xmcamera.core.model.Xm4GDeviceParam();
        p.setImsi(st.cloudImsi);
        p.setCgsn(st.cloudCgsn);
        return p;
    }

    /** Why a camera's TF-card files can't be read (no such camera, offline, no card), or 0. */
    private long tfCardError(JSONObject cam, int cameraId) {
        if (cam == null) {
            return ERR_REC_NO_DEVICE;
        }
        if (!recordStore.isOnline(cameraId)) {
            return ERR_REC_OFFLINE;
        }
        return recordStore.hasTfCard(cameraId) ? 0 : ERR_REC_NO_TF_CARD;
    }
}
