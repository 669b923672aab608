package com.pelrelio.activity.main.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.sysInterface.IXmExtraBinderManager;
import com.xmcamera.core.sysInterface.IXmOnLanSearchDevListener;
import com.xmcamera.core.sysInterface.OnXmMgrConnectStateChangeListener;
import b7.DeviceItemListener;
import c8.WifiStateUtils;
import d8.EncryptUtils;
import f7.Device4GHelper;
import hb.BindHelper;
import hb.ObjectCache;
import ib.ThreadUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import kb.Logger;
import m8.CountryChecker;
import mb.LoopTimer;
import p7.DeviceMonitor;
import p7.LocalDeviceMonitor;
import p7.MonitorRegistry;
import p7.XmDeviceChangeMsg;
import v6.DeviceActionListener;
import v6.DeviceListItem;
import x0.LogUtils;
import y6.CheckHelper;
import z3.DeviceInfoFormatter;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, DeviceItemListener {

    private IXmExtraBinderManager binderManager;
    private boolean isFirstRun;
    int apCameraId;
    private Map<Integer, Integer> cameraStateMap;
    Map<Integer, Integer> deviceStateMap;
    private boolean firstRefresh = true;
    boolean isRefreshing = false;
    /**
     * volatile covers only the map references; reads and writes of the map contents are not
     * synchronized by it.
     */
    private volatile Map<String, Xm4GDeviceParam> cachedParams = new HashMap<>();
    private volatile Map<String, Xm4GDeviceParam> deviceParamMap = new HashMap<>();
    private final Object mcsLock = new Object();
    Set<Integer> preloadingIds = new HashSet<>();
    DeviceActionListener adapterListener = new DeviceListActionHandler(this);
    int pendingRefreshCount = 0;

    private PwInfoDialog apSettingDialog;
    private int apSettingCameraId;
    private PwInfoDialog mgrDisconnectDialog;
    private PwInfoDialog refreshFailedDialog;
    private PwInfoDialog connectTimeoutDialog;
    private PwInfoDialog card4GChangedDialog;
    private PwInfoDialog offlineTipDialog;
    private PwInfoDialog cloudTipDialog;
    private PwInfoDialog lanModeDialog;
    private PwInfoDialog permissionDialog;
    private PwInfoDialog unbindDialog;
    private PwInfoDialog preloadingDialog;
    private PwImageDialog imageDialog;
    private PopupWindow popupWindow;
    private String connectWifi;
    Map<Integer, XmCloudResult> cloudResults;
    private boolean isRefreshing2 = false;
    /**
     * While isRefreshing2 is set, onScrollChanged returns at once, so scroll events raised during
     * showDeviceGuide do not queue another guide run.
     */
    private Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            isRefreshing2 = true;
            showDeviceGuide();
            isRefreshing2 = false;
        }
    };

    private OnXmMgrConnectStateChangeListener mgrConnectStateListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean isConnected) {
            Logger.info("OnXmMgrConnectStateChangeListener", "onChange: " + isConnected);
            if (!isConnected) {
                // The disconnect message is only scheduled while cameraMgrDialog exists and is
                // active; otherwise a lost connection is only logged.
                if (cameraMgrDialog != null && cameraMgrDialog.isActive()) {
                    Logger.info("MgrConnectStateChange", "onChange ShowMgrDisconnect");
                    // Delayed by 1000 ms so that a reconnect within that second can cancel it
                    // through removeMessages(104) below, and a brief drop shows nothing.
                    handler.sendEmptyMessageDelayed(104, 1000L);
                }
            } else {
                Logger.info("MgrConnectStateChange", "onChange removeMessages ShowMgrDisconnect");
                handler.removeMessages(104);
                handler.sendEmptyMessage(106);
            }
        }
    };

    class DeviceListScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            Logger.d("ScrollChange", "===onScrollChanged=== " + isRefreshing2);
            if (isRefreshing2) {
                return;
            }
            // Show the device guide once the list settles, unless it was already shown
            if (!guideShown) {
                boolean hasShown = activity.getSpBoolean("sp_key_device_guide", false);
                if (!hasShown) {
                    if (!getUserVisibleHint()) {
                        return;
                    }
                    // Removing before posting makes this a debounce: a burst of scroll events
                    // yields one guide run, 100 ms after the last event.
                    handler.removeCallbacks(delayedRefresh);
                    handler.postDelayed(delayedRefresh, 100L);
                }
            }
        }
    }

    private DeviceListScrollListener scrollChangeListener;
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    DeviceListViews viewHolder;
    private CheckHelper checkHelper;
    CopyTextDialog copyTextDialog;
    private CountryChecker countryChecker;

    Handler handler = new DeviceListHandler(this);
    private long refreshTime = 0;
    Map<Integer, XmPreloadingActivation> m4GWifiStatusMap = new HashMap<>();

    private long lastClickTime = 0;
    private long lastUpdateTime = 0;

    LoopTimer deviceListTimer = new LoopTimer(false, "DeviceListXmTimer") {
        @Override
        public void doInTask() {
            // devices is null until the first full list arrives from the observer; the timer then
            // does nothing.
            if (devices == null) {
                return;
            }
            for (int i = 0; i < devices.size(); i++) {
                LogUtils.log("serverCode", "doInTask: checkIsBuyCloudToday");
                checkIsBuyCloudToday(devices.get(i).getDevInfo().getmCameraId());
            }
        }
    };
    private List<Integer> deviceIdList = new ArrayList<>();
    int cursor = 0;
    private int checkCloudIndex;
    private int cloudRefreshDeviceId;
    List<MdXmDevice> devices;
    XmAccount account;
    DeviceMonitor monitor;
    AdapterDeviceList adapter;
    boolean isLocalLogin;

    private Observer devStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Logger.info("mDevStateObserver", "update data: " + data);
            Logger.info("mDevStateObserver", "update isLocalLogin: " + isLocalLogin);
            // A local login skips every branch below and only redraws the whole list.
            if (isLocalLogin) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.print("mAdapterDeviceList.notifyDataSetChanged() 12");
                        adapter.notifyDataSetChanged();
                    }
                });
                return;
            }
            Logger.info("mDevStateObserver", "update observable: " + observable);

            // Needed before the full-list branch, which casts observable to DeviceMonitor.
            if (observable == null) {
                return;
            }
            if (data != null && data instanceof Integer) {
                LogUtils.print("mDevStateObserver data instanceof Integer: " + data);
                int intData = (Integer) data;
                // 10000: the manager connection timed out
                if (intData == 10000) {
                    LogUtils.print("the_mgr_connect_out_of_time mDevStateObserver data instanceof Integer: " + data);
                    handler.sendEmptyMessage(107);
                    return;
                }
            }

            // Sent for every update except the 10000 timeout, before the change type is looked at.
            handler.sendEmptyMessage(103);
            boolean isChangeMsg = data instanceof XmDeviceChangeMsg;
            Logger.info("mDevStateObserver", "update data instanceof XmDeviceChangeMsg: " + isChangeMsg);
            if (isChangeMsg) {
                XmDeviceChangeMsg devChangeMsg = (XmDeviceChangeMsg) data;
                Logger.info("mDevStateObserver", "update msg.getChangeType: " + devChangeMsg.getChangeType());
                if (devChangeMsg.isCloudRefresh()) {
                    // Only records the camera; the cloud refresh runs once that device later
                    // arrives as an MdXmDevice and is online.
                    cloudRefreshDeviceId = devChangeMsg.getCameraId();
                } else if (devChangeMsg.getChangeType() == 3) {
                    Logger.info("mDevStateObserver", "update: CHANGE_UPDATE");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(100);
                        }
                    });
                } else if (devChangeMsg.getChangeType() == 6) {
                    // nothing to do for this change type
                }
                else if (devChangeMsg.getChangeType() == 4) {
                    Logger.info("mDevStateObserver", "update: showRefreshFailedDialog");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRefreshFailedDialog();
                        }
                    });
                } else if (devChangeMsg.getChangeType() == 5) {
                    Logger.info("mDevStateObserver", "update: CHANGE_ALARM_SWITCH_STATE");
                    Bundle bundle = devChangeMsg.getBundle();
                    if (bundle == null) {
                        return;
                    }
                    MdXmDevice dev = (MdXmDevice)bundle.getSerializable("alarmSwitchStateChanged");
                    Logger.info("mDevStateObserver", "update dev: " + new DeviceInfoFormatter().format(dev));
                    updateDeviceAlarmState(dev);
                    Logger.info("mDevStateObserver", "update dev.getDevInfo().getParentId(): " + dev.getDevInfo().getParentId());
                    final DeviceListItem updateItem = adapter.findItemByCameraId(dev.getDevInfo().getmCameraId());
                    if (updateItem == null) {
                        LogUtils.print("mDevStateObserver CHANGE_ALARM_SWITCH_STATE camera: "
                                + devChangeMsg.getCameraId() + " is not exist!");
                        return;
                    }
                    // The position is taken now and used later on the UI thread. If the list is
                    // replaced in between, another row may be notified.
                    int position = adapter.indexOfItem(updateItem);
                    Logger.info("mDevStateObserver", "update position: " + position);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                } else if (devChangeMsg.isNameChanged()) {
                    Bundle bundle = devChangeMsg.getBundle();
                    int cameraId = bundle.getInt("deviceId");
                    DeviceListItem updateItem = adapter.findItemByCameraId(cameraId);
                    if (updateItem == null || updateItem.device == null || updateItem.device.getDevInfo() == null) {
                        return;
                    }
                    int position = adapter.indexOfItem(updateItem);

                    MdXmDevice mdXmDevice = monitor.getDevice(cameraId);
                    if (mdXmDevice == null) {
                        return;
                    }
                    // The new name is copied into the adapter's own item, so only that row needs
                    // notifying.
                    updateItem.device.getDevInfo().setmName(mdXmDevice.getDevInfo().getmName());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                }
            } else if (data instanceof MdXmDevice) {
                Logger.info("mDevStateObserver", "data instanceof MdXmDevice");
                final MdXmDevice dev = (MdXmDevice) data;
                handleDeviceChanged(dev);
                // This check must stay ahead of the reset at cloudRefreshDeviceId = 0. Otherwise
                // the 4G refresh for the recorded camera would never match.
                if(dev.getDevInfo().getmCameraId() == cloudRefreshDeviceId && xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, dev.getDevInfo().getmCameraId())){
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            Device4GHelper.refresh4GInfo(activity,xmSystem.xmGetServerCode(),dev,false,null);
                        }
                    });
                }
                if (dev.isOnline()) {
                    Logger.info("mDevStateObserver", "update: freshCloudState(dev.getDevInfo().getmCameraId()");
                    freshLedCtrlMode();
                    if (dev.getDevInfo().getmCameraId() == cloudRefreshDeviceId) {
                        LogUtils.print("refreshOneDeviceCloudInformation 2");
                        // Runs once per recorded camera; the id is then reset to 0, so later
                        // updates of the same device do not repeat it.
                        refreshDeviceCloudAsync(dev, false);
                        cloudRefreshDeviceId = 0;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkDeviceListEmpty();
                        handler.sendEmptyMessage(100);

                    }
                });
            } else {
                Logger.info("mDevStateObserver", "getMonitorDevs 2");
                LogUtils.print("mDevStateObserver fresh data from Observer getMonitorDevs()");
                // Sorting happens on the observer's thread, and only the finished list is handed
                // to the adapter on the UI thread.
                devices = ((DeviceMonitor) observable).getMonitorDevs();
                if (devices == null || devices.isEmpty()) {
                    LogUtils.print("FragmentDevicesListV3 fresh data from Observer, mDevs is Empty!");
                }

                final ArrayList<DeviceListItem> items = sortCloudItems(devices);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            LogUtils.log("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 1");
                            adapter.replaceItems(items);
                        }
                        Logger.print("mDevStateObserver freshCloudState()");
                        // Runs after replaceItems, so the cloud state is applied to the new items.
                        refreshCloudStateOnce(true);
                    }
                });
                for (MdXmDevice dev : devices) {
                    if (dev.isOnline()) {
                        handleOnlineDevice(dev);
                    }
                }
            }
        }
    };

    private boolean isLanSearching = false;
    private long lastLanSearchTime = 0;

    int lastLanDeviceId;
    IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(final XmDevice dev) {
            // Any search result ends the search, whether or not the checks below let it through.
            isLanSearching = false;

            boolean isLocal = xmSystem.xmGetCurAccount().isLocal();
            LogUtils.log("FragmentDeviceListV3",
                    "onToDevSetting onSearchedLanDev xmGetCurAccount().isLocal(): " + isLocal);
            if (!isLocal) {
                return;
            }

            boolean isConApWifi = isConnectedToApWifi();
            LogUtils.log("FragmentDeviceListV3",
                    "onToDevSetting onSearchedLanDev checkIsConApWifi(): " + isConApWifi);
            if (!isConApWifi) {
                return;
            }

            LogUtils.log("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev lastLanDeviceId: " + lastLanDeviceId
                    + ", dev.getmCameraId(): " + dev.getmCameraId());
            // A result for the same camera as lastLanDeviceId keeps the flag, so
            // syncTimezoneAfterDelay is not repeated for it. A different camera clears the flag,
            // so the sync runs again.
            if (lastLanDeviceId != dev.getmCameraId()) {
                isRefreshing = false;
            }

            LogUtils.log("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev isSetLanDeviceLanAndTime: "
                    + isRefreshing);
            if (!isRefreshing) {
                syncTimezoneAfterDelay(dev);
                isRefreshing = true;
            }

            final List<XmDevice> listDevices;
            LogUtils.log("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev 7: ");
            listDevices = new ArrayList<>();
            // If the registered monitor is not a LocalDeviceMonitor, nothing is cached and
            // llDevices stays null. The list is then built from monitor entries only.
            DeviceMonitor mDevMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
            List<XmDevice> llDevices = null;
            if (mDevMonitor instanceof LocalDeviceMonitor) {
                LocalDeviceMonitor devBleMonitor = (LocalDeviceMonitor) mDevMonitor;
                String encryUserId = EncryptUtils.encrypt("" + account.getmUserId());
                // Cached LAN devices of this user, stored under the encrypted user id
                Object cached = ObjectCache.read(encryUserId);
                if (cached != null) {
                    // The cast checks only that the object is a List, not its element type. A
                    // non-List value falls into the catch and is treated as an empty cache.
                    try {
                        llDevices = (List<XmDevice>) cached;
                    } catch (Exception e) {
                        llDevices = null;
                    }
                }
                if (llDevices == null || llDevices.isEmpty()) {
                    llDevices = new ArrayList<XmDevice>();
                } else {
                    // Iterating backwards keeps the indices of unvisited entries valid while
                    // removing. Every entry with the found uuid is dropped. For example, cache [A,
                    // B, A'] with A' sharing dev's uuid becomes [B].
                    for (int i = llDevices.size() - 1; i >= 0; i--) {
                        if (llDevices.get(i).getmUuid().equals(dev.getmUuid())) {
                            llDevices.remove(i);
                        }
                    }
                }
                listDevices.addAll(llDevices);
                // Wi-Fi is checked again here. If it was lost since the first check, the old entry
                // for dev is still removed from the cache, but dev is not added back.
                if (isConnectedToApWifi()) {
                    listDevices.add(dev);
                }
                // The cache holds the other cached devices plus dev. llDevices still excludes dev,
                // so below dev appears only through the monitor's entries.
                ObjectCache.write(listDevices, encryUserId);
                devBleMonitor.addLanDevice(dev);
            }

            LogUtils.log("serverCode", "xmOnLanSearchDevListener: getMonitorDevs");
            LogUtils.log("FragmentDeviceListV3", "onSearchedLanDev getMonitorDevs 3: ");
            List<MdXmDevice> mdXmDevices = mDevMonitor.getMonitorDevs();
            LogUtils.log("FragmentDeviceListV3", "onSearchedLanDev mdXmDevices.size(): " + mdXmDevices.size());
            LogUtils.print("onSearchedLanDev mdXmDevices.size(): " + mdXmDevices.size());
            LogUtils.log("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev mdXmDevices: "
                    + new DeviceInfoFormatter().format(mdXmDevices));
            lanSearchDevices = new ArrayList<>();
            for (MdXmDevice mdDev : mdXmDevices) {
                // Only monitor devices with the found camera id are shown; other monitor devices
                // are left out of this list.
                if (mdDev.getDevInfo().getmCameraId() == dev.getmCameraId()) {
                    DeviceListItem deviceListItem = new DeviceListItem(mdDev);
                    lanSearchDevices.add(deviceListItem);
                }
            }
            if (llDevices != null) {
                LogUtils.log("FragmentDeviceListV3", "onSearchedLanDev listDevices.size(): " + llDevices.size());
                LogUtils.print("onSearchedLanDev listDevices.size(): " + llDevices.size());
                for (XmDevice listDev : llDevices) {
                    // Cached devices have no live state and are wrapped with fixed default
                    // arguments.
                    MdXmDevice mdDev = new MdXmDevice(listDev, false, "", "", 0, false);
                    DeviceListItem deviceListItem = new DeviceListItem(mdDev);
                    lanSearchDevices.add(deviceListItem);
                }
            }
            // Trailing empty item closes a non-empty list
            if (lanSearchDevices != null && !lanSearchDevices.isEmpty()) {
                lanSearchDevices.add(new DeviceListItem(null));
            }

            // Posted to handler, so the adapter is changed on the handler's thread rather than on
            // the search callback's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 2");
                    adapter.replaceItems(lanSearchDevices);
                    loadLedControlMode(dev);
                }
            });

            // The AP setting dialog follows 1500 ms later. It only appears when the Wi-Fi state is
            // 0 and it was not already set up for this camera.
            if (WifiStateUtils.getState(activity) == 0 && apSettingCameraId != dev.getmCameraId()) {
                final XmDevice dev2 = dev;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showApSettingDialog(dev2);
                    }
                }, 1500L);
            }
        }
    };

    private BindHelper cameraMgrDialog;
    private ArrayList<DeviceListItem> lanSearchDevices;

    LoopTimer card4GChangeTimer = new LoopTimer(false, "DeviceList4GCardChangeTimer") {
        @Override
        public void doInTask() {
            LogUtils.print("4GCardChangeTimer  doInTask");
            // The counter stops at 16. The tick that sees 16 stops the timer but still runs the
            // comparison below, so the comparison runs 17 times in all.
            if (cardChangeTickCount > 15) {
                card4GChangeTimer.stop();
            } else {
                cardChangeTickCount++;
            }
            if (deviceParamMap != null && cachedParams != null) {
                LogUtils.print("4GCardInfo doInTask m4GDevInfoFromIPC: " + new DeviceInfoFormatter().format(deviceParamMap));
                LogUtils.print("4GCardInfo doInTask m4GDevInfoFromServer: " + new DeviceInfoFormatter().format(cachedParams));
                for (String key : deviceParamMap.keySet()) {
                    // The nested loop only pairs up uuids present in both maps.
                    for (String keyServer : cachedParams.keySet()) {
                        if (key.equals(keyServer)) {
                            // The SIM card differs between the camera and the server
                            if ((!deviceParamMap.get(key).getImsi().equals
                                    (cachedParams.get(keyServer).getImsi())
                                    ||
                                    !deviceParamMap.get(key).getCgsn().equals
                                            (cachedParams.get(keyServer).getCgsn()))
                                            && cardChangedFlags.get(key) == null) {
                                LogUtils.print("put uuid :" + key);
                                cardChangedFlags.put(key, false);
                            }
                        }
                    }
                }
                // Called on every pass, even when no new uuid was flagged.
                showNext4GCardChangedDialog();
            }
        }
    };
    private Map<String, Boolean> cardChangedFlags = new HashMap<>();
    private int cardChangeTickCount = 0;
    public static String countryCode = "";
    public static boolean isDebugMode = false;
    static boolean guideShown;

    /**
     * After removal, the same uuid can be flagged again if the mismatch is still seen.
     */
    final void remove4GChangeCache(int cameraId, String uuid) {
        if (cardChangedFlags.get(uuid) != null) {
            Logger.info("FragmentDeviceListV3", "remove4gChangeCache:" + uuid);
            cardChangedFlags.remove(uuid);
        }
    }

    private void refresh4GOnlineStatus() {
        Logger.info("FragmentDeviceListV3", "fresh4GOnlineStatus====begin==========");
        List<MdXmDevice> mDevs = monitor.getDevices();
        for (MdXmDevice mdXmDevice : mDevs) {
            DeviceListItem temp = adapter.findItemByCameraId(mdXmDevice.getDevInfo().getmCameraId());
            Logger.info("FragmentDeviceListV3", "mdXmDevice .online==============" + mdXmDevice.isOnline());
            // The item's device is swapped for the monitor's current object, and one full redraw
            // is posted for each device.
            temp.device = mdXmDevice;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }
}
