package com.pelrelio.activity.main.device;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.StoreStateChecker;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.HighLight.HighLightHelper;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudInformation;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmPermissonAction;
import com.xmcamera.core.model.XmRecordStorageLocation;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;
import hb.BindHelper;
import hb.BindLogger;
import hb.ScreenUtils;
import hb.ServerCodeStore;
import hb.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kb.Logger;

import x0.LogUtil;

import z3.DeviceInfoFormatter;

import a7.NetworkUtil;
import u7.CloudDeviceCounter;
import za.CountryCodeUtil;
import r7.PrefsHelper;
import r7.ServerManager;
import ib.ThreadUtils;
import p7.DeviceMonitor;
import v0.ListItem;
import v6.DeviceListItem;
import b7.DeviceListCallback;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, DeviceListCallback {

    DeviceListViews viewHolder;

    private boolean isFirstRun;
    boolean isLocalLogin;
    private long lastClickTime = 0;
    private long lastUpdateTime = 0;

    public static boolean isDebugMode = false;

    DeviceMonitor monitor;

    AdapterDeviceList adapter;

    List<MdXmDevice> devices;


    public static String countryCode = "";

    private int apSettingCameraId;

    private PopupWindow popupWindow;

    Map<Integer, XmCloudResult> cloudResults;

    XmAccount account;

    CopyTextDialog copyTextDialog;

    private PwInfoDialog cloudInfoDialog;

    private BindHelper cameraMgrDialog;

    private volatile Map<String, Xm4GDeviceParam> cachedParams = new HashMap<>();
    private final Object lock = new Object();
    private NetworkChangeReceiver deviceReceiver = new NetworkChangeReceiver();

    Handler handler = new DeviceListHandler(this);

    Map<Integer, XmPreloadingActivation> preloadingActivations = new HashMap<>();

    private List<Integer> cloudCheckIds = new ArrayList<>();

    /**
     * Only the argument's priority is changed here; what gets stored is the whole cloudResults
     * map. It is re-keyed by device uuid, and camera ids that no longer resolve to a device are
     * dropped.
     */
    private void saveCloudInformation(XmCloudInformation xmCloudInformation) {
        if (xmCloudInformation.getPriority() == 1) {
            xmCloudInformation.setPriority(0);
        }
        Map<String, XmCloudResult> map = new HashMap();
        for (Integer key : cloudResults.keySet()) {
            LogUtil.debug("FragmentDeviceListV3", "xmFindDevice: 112");
            if (xmSystem.xmFindDevice(key) != null) {
                map.put(xmSystem.xmFindDevice(key).getmUuid(), cloudResults.get(key));
            }
        }
        DeviceInfoFormatter jFormat = new DeviceInfoFormatter();
        // The key carries the user id, so each account keeps its own cached cloud results.
        PrefsHelper.putString(
                AppContextHolder.getInstance().getContext(),
                "SP_KEY_QueryCloudInformation_Json" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId(),
                jFormat.toJson(map)
        );
        // Records when the dialog was last shown, also per user id.
        PrefsHelper.putLong(AppContextHolder.getInstance().getContext().getApplicationContext(), String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d",
                account.getmUserId()), System.currentTimeMillis());
    }

    private void openCloudPurchase(int cameraId) {
        Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("echoshow", true);
        startActivity(intent);
    }

    /**
     * retryCount starts the chain; with 0 it makes up to 6 attempts (0 through 5). Only success
     * opens the device; after the last failure the loading view is just hidden.
     */
    private void retrySyncLanTime(final MdXmDevice device, final int retryCount) {

        xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmSyncLanIPCTime(device.getDevInfo().getmIpcIp(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                LogUtil.print("playDevice onErr xmSyncLanIPCTime: " + err.toString());
                if (retryCount < 5) {
                    retrySyncLanTime(device, retryCount + 1);
                }
                else {
                    activity.hideLoading();
                }
            }

            @Override
            public void onSuc() {
                activity.hideLoading();
                LogUtil.print("playDevice success on xmSyncLanIPCTime");
                openDevicePlayOrIot(device);
            }
        });
    }

    /**
     * A camera id of 0, as returned by findCameraIdByUuid when nothing matches, is ignored. The
     * result is set to style 4, then stored both per device (key ends with the uuid) and as the
     * whole uuid-keyed map.
     */
    final void updateCloudResultStyle(int cameraId) {
        if (cameraId == 0 || cloudResults == null || cloudResults.isEmpty()) return;
        XmCloudResult xmCloudResult = cloudResults.get(cameraId);
        if (xmCloudResult == null) return;
        cloudResults.get(cameraId).getCloud().setStyle(4);
        XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
        if (xmDevice != null) {
            String uuid = xmDevice.getmUuid();
            DeviceInfoFormatter jFormat = new DeviceInfoFormatter();
            String value;
            if (StringUtils.isNotEmpty(uuid)) {
                value = jFormat.toJson(xmCloudResult);
                String key = "SP_KEY_QueryCloudInformation_Json" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId() + uuid;
                PrefsHelper.putString(AppContextHolder.getInstance().getContext(),
                        key, value);
            }
        }

        Map<String, XmCloudResult> map = new HashMap();
        for (Integer key : cloudResults.keySet()) {
            LogUtil.debug("FragmentDeviceListV3", "xmFindDevice: 112");
            if (xmSystem.xmFindDevice(key) != null) {
                map.put(xmSystem.xmFindDevice(key).getmUuid(), cloudResults.get(key));
            }
        }
        DeviceInfoFormatter jFormat = new DeviceInfoFormatter();
        PrefsHelper.putString(
                AppContextHolder.getInstance().getContext(),
                "SP_KEY_QueryCloudInformation_Json" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId(),
                jFormat.toJson(map));
    }


    /**
     * 切换设备服务器
     */
    private void relocateDeviceServer(MdXmDevice device) {
        activity.showLoading();
        Logger.info("sysRelocate, device server code: " + device.getDevInfo().getmServerCode());
        // The loading view is hidden here only when the call returns false. Success does nothing
        // in this method, and errors are passed to handleError.
        boolean result = xmSystem.xmConnectToDevServer(device.getDevInfo().getmCameraId(), new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.handleError(errInfo.errId, errInfo.errCode);
            }
        });
        Logger.infoTag("qiehuanfuwuqi", "reconnect:" + result);
        if (!result) activity.hideLoading();
    }

    private boolean sortAdapterItems() {
        // Always returns true.
        sortCloudItems(adapter.getItems());
        return true;
    }

    private void setupPullRefresh() {
        viewHolder.refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.m_2() {
            @Override
            public void onRefresh() {
                LogUtil.debug("FragmentDeviceListV3", "onToDevSetting vRefreshLayout onRefresh: ");
                LogUtil.print("AAAAA V3DeviceListFragment->mDevicelistview->onRefresh");

                // In local login every pull is a forced LAN refresh, and the spinner is cleared
                // after 1.5 s. The return skips the cloud-state, throttle and LED refreshes below.
                if (isLocalLogin) {
                    LogUtil.debug("FragmentDeviceListV3", "onToDevSetting onRefresh startSearchDevInLan 4: ");
                    monitor.forceRefresh();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.refreshLayout.setRefreshing(false);
                        }
                    }, 1500);

                    return;
                }

                if (isFirstRun) {
                    return;
                }

                if (monitor != null) {
                    long currentTime = System.currentTimeMillis();
                    LogUtil.print("onRefresh currentTime: " + currentTime);
                    LogUtil.print("onRefresh lastRefreshByABSTime: " + lastClickTime);
                    lastUpdateTime += 1;
                    LogUtil.print("onRefresh continuousRefreshCount: " + lastUpdateTime);
                    // Two pulls within 10 s force a refresh. The first pull sets the counter to 1.
                    // A second pull within 10 s raises it to 2, which forces the refresh and
                    // resets it to 0. A third pull makes it 1 again, so every second quick pull
                    // forces. Once set, isDebugMode stays true for the life of the process.
                    if (currentTime - lastClickTime < 1000 * 10 && lastUpdateTime > 1) {
                        isDebugMode = true;
                        LogUtil.print("onRefresh forceRefresh");
                        lastClickTime = System.currentTimeMillis();
                        lastUpdateTime = 0;
                        monitor.forceRefresh();
                    }
                    else {
                        LogUtil.print("onRefresh not ForceRefresh");
                        lastUpdateTime = 1;
                        monitor.refresh();
                    }
                    // The timestamp is taken after the branch, so the 10 s window always counts
                    // from the latest pull, forced or not.
                    lastClickTime = currentTime;

                    refreshCloudStateAll();
                    refreshWithThrottle();
                    freshLedCtrlMode();
                }

                if (!isLocalLogin) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.refreshLayout.setRefreshing(false);
                            LogUtil.print("startGetLowPowerDevice: 2");
                        }
                    }, 1000);
                }
            }

            @Override
            public void a(int distance) {

            }

            @Override
            public void b(boolean enable) {

            }
        });
    }

    /**
     * 切换服务器
     */
    final void relocateServer(final String serverCode) {
        activity.showLoading();

        Logger.debug("Reloc in fragmentDeviceListV3", "===sysRelocate=======" + serverCode);
        // The server code is stored before relocating and stored again on success. NeedReLogin is
        // also written before the call, so it stays set even if relocation fails.
        ServerCodeStore.save(serverCode);


        getActivity().getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("NeedReLogin", true).apply();

        Logger.info("switch server code NeedRelogin: " + getActivity().getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE)
                .getBoolean("NeedReLogin", false));


        if (!xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger.debug("Reloc", "===onErr(=======" + xmErrInfo.toString());
                if (!activity.handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    BindLogger.showToastRes(activity, R.string.operate_err);
                }
                activity.hideLoading();
            }

            @Override
            public void onSuc(String str) {
                // The success callback switches to the UI thread before finishing the activity
                // with result code 2.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.infoTag("sysRelocate, SP_KEY_DevToServerCode: setServerCode: %s", str);
                        ServerCodeStore.save(serverCode);
                        activity.setResult(2);
                        activity.finish();
                    }
                });
            }
        })) {
            activity.hideLoading();
        }
    }

    /**
     * Matches by camera id and updates the first match in place. Does nothing when the list is
     * null or no device matches.
     */
    private void updateDeviceInList(MdXmDevice device) {
        Iterator iterator;
        MdXmDevice dev1;
        if (devices != null) {
            iterator = devices.iterator();

            while (iterator.hasNext()) {
                dev1 = (MdXmDevice) iterator.next();
                if (dev1.getDevInfo().getmCameraId() == device.getDevInfo().getmCameraId()) {
                    dev1.initWithDev(device);
                    break;
                }
            }
        }

    }

    private void setupClickListeners() {
        viewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLocalLogin) {
                    checkWifiConnection();
                    return;
                }
                showChangeCountryDialog2();
            }
        });

        GestureDetector.SimpleOnGestureListener simpleOnGestureListener =
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (cameraMgrDialog.isConnected()) {
                            String ssid = cameraMgrDialog.getSsid();
                            LogUtil.print("[FragmentDeviceListV3]onDoubleTap() v2TvTitle toast ssid=[" + ssid + "]");
                            BindLogger.showToastText(getActivity(), ssid);
                        }
                        else {
                            BindLogger.showToastRes(getActivity(), R.string.communication_failed);
                        }
                        return true;
                    }
                };
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), simpleOnGestureListener);
        // Returning true consumes every touch on the title, and each touch is fed to the detector
        // so a double tap shows the SSID.
        viewHolder.titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private void unregisterListeners() {
        if (!isLocalLogin) {
            xmSystem.unregisterOnMgrConnectChangeListener(mgrConnectStateListener);
        }

        // unregisterReceiver throws if the receiver is not registered. The exception is swallowed
        // so this method can run more than once.
        try {
            activity.unregisterReceiver(deviceReceiver);
        } catch (Exception e) {
            // ignored
        }
    }

    private void startTimer() {
        // Stopping first keeps the timer from being scheduled twice. 4 * 500 = 2000 ms, repeating.
        card4GChangeTimer.stop();
        LogUtil.debug("FragmentDeviceListV3", "XmTimer start 4: ");
        card4GChangeTimer.start(4 * 500L, true);
    }

    /**
     * Static, so once the guide has been shown it is skipped for every instance in this process.
     */
    static boolean guideShown = false;

    private void showGuideIfNeeded() {
        if (isLocalLogin || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        if (devices == null || devices.size() <= 0 || adapter == null) {
            return;
        }
        if (guideShown) return;

        // Re-read from preferences so a guide dismissed in an earlier run is not shown again.
        guideShown = activity.getSpBoolean("sp_key_device_guide", false);
        if (guideShown) {
            return;
        }

        View ivShare = null;
        int targetIndex = -1;
        // Picks the first device with share permission whose row view has been measured and which
        // is not a base station. Any other iteration clears ivShare, so if nothing qualifies it is
        // null.
        for (int i = 0; i < devices.size(); i++) {
            MdXmDevice mdXmDevice = devices.get(i);
            if (xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share,
                    mdXmDevice.getDevInfo().getmCameraId())) {
                targetIndex = i;
                ivShare = adapter.getItemView(targetIndex, R.id.dev_display_root);
                if (ivShare != null && ivShare.getMeasuredWidth() > 0 && ivShare.getMeasuredHeight() > 0) {
                    if (!mdXmDevice.getDevInfo().isBaseStationDevice()) {
                        break;
                    }
                }
            }

            ivShare = null;
        }

        if (ivShare == null) {
            return;
        }

        if (guideShown || devices == null || devices.size() == 0) {
            // 有分享设备的时候，才显示这个引导
            return;
        }

        // Devices that are IoT-only or offline do not justify the guide.
        if (!hasOnlineNonIotDevice(devices)) return;

        ImageView iv = (ImageView) ivShare.findViewById(R.id.dev_share);
        if (iv == null) return;

        HighLightHelper highLightHelper = new HighLightHelper(getActivity());
        Rect location = highLightHelper.getLocationInView(viewHolder.alarmList, iv);

        int listW = viewHolder.alarmList.getMeasuredWidth();
        int listH = viewHolder.alarmList.getMeasuredHeight();
        Logger.infoTag("initGuide", "iv location="
                + location + ",listW=" + listW + ",listH=" + listH);

        // The share icon must have a non-zero size and lie fully inside the list. A top or left of
        // 0 is also rejected, since the row may not be laid out yet.
        if (location.top <= 0 || location.left <= 0
                || location.top == location.bottom || location.left == location.right
                || location.right > listW || location.bottom > listH) {
            Logger.infoTag("initGuide", "iv location invalid.");
            return;
        }

        try {
            HighLight light = activity.getHighLight();
            light.h();
            light.f();
            light.e(activity.findViewById(R.id.main_root_container));
            light.k(true);
            // Dismissing the guide persists the flag, so it shows at most once per install.
            light.n(new HighLight.f_2() {
                @Override
                public void a() {
                    guideShown = true;
                    activity.putSpBoolean("sp_key_device_guide", true);
                }
            });

            // An icon in the upper half of the list uses the "up" layout, offset from the real
            // screen height. For example, a height of 2000, y = 300 and a rect height of 100 give
            // 2000 - 300 - 50 = 1650. Otherwise the "down" layout is offset by y plus the rect
            // height.
            if (location.top < listH / 2) {
                light.d(iv, R.layout.highlight_listshare_guide_up,
                        new HighLight.g_2() {
                            @Override
                            public void a(float x, float y, RectF rectF,
                                          HighLight.c_2 highLightOffset) {
                                highLightOffset.c = x;
                                highLightOffset.a = ScreenUtils.getRealHeight(activity) - y - rectF.height() / 2;
                                Logger.infoTag("FragmentDeviceListV3", "getScreenInfo height:" + ScreenUtils.getScreenInfo(activity).height);
                                LogUtil.info("PwLog: ", "FragmentDeviceListV3" + "getScreenInfo height:" + ScreenUtils.getScreenInfo(activity).height);
                                Logger.infoTag("FragmentDeviceListV3", "getRealHight height:" + ScreenUtils.getRealHeight(activity));
                                LogUtil.info("PwLog: ", "FragmentDeviceListV3" + "getRealHight height:" + ScreenUtils.getRealHeight(activity));
                            }
                        }
                );

            } else {
                light.d(iv, R.layout.highlight_listshare_guide_down,
                        new HighLight.g_2() {
                            @Override
                            public void a(float x, float y, RectF rectF, HighLight.c_2 highLightOffset) {
                                highLightOffset.c = x;
                                highLightOffset.d = y + rectF.height();
                            }
                        }
                );
            }

            light.p();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStorageBothIfNeeded(final MdXmDevice device) {
        // The check runs off the calling thread. When it reports 302, storage location mode 3 is
        // set. Errors from both calls are ignored.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                StoreStateChecker.check(device, new OnXmListener<Integer>() {
                    @Override
                    public void onSuc(Integer retRecord) {
                        if (retRecord == 302) {
                            XmRecordStorageLocation location = new XmRecordStorageLocation();
                            location.setMode(3);
                            xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmSetRecordStorageLocation(location, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                }
                                @Override
                                public void onSuc() {
                                    LogUtil.print("set device storage location to both");
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                    }
                });
            }
        });
    }

    private boolean hasOnlineNonIotDevice(List<MdXmDevice> devices) {
        for (MdXmDevice dev : devices) {
            if (!dev.getDevInfo().isIotDevice()) {
                if (dev.isOnline()) {
                    return true;
                }
            }
        }
        return false;
    }

    private ArrayList<DeviceListItem> buildItemList(List<MdXmDevice> mDevs) {
        Logger.infoTag("subdevice", "initItemDatas");
        ArrayList<DeviceListItem> itemList = new ArrayList<>();
        if (mDevs == null || mDevs.isEmpty()) {
            LogUtil.print("FragmentDevicesListV3 fresh data from initItemDatas, mDevs is Empty!");
            return itemList;
        }

        LogUtil.debug("FragmentDeviceListV3", "initItemDatas before mDevs.size(): " + mDevs.size());

        DeviceInfoFormatter jFormat = new DeviceInfoFormatter();
        LogUtil.print("serverCode initItemDatas_mDevs: " + jFormat.toJson(mDevs));

        for (MdXmDevice dev : mDevs) {
            LogUtil.debug("initItemDatas", "initItemDatas device: " + jFormat.toJson(dev));
            // Low-power devices never appear in this list. A preloading activation is attached
            // when one exists for the camera id.
            if (dev.getDevInfo().isLowPowerDevice()) {
                continue;
            }
            DeviceListItem item = new DeviceListItem(dev);
            XmPreloadingActivation activation = preloadingActivations.get(dev.getDevInfo().getmCameraId());
            if (activation != null) item.setActivation(activation);

            itemList.add(item);
        }

        // The list is sorted the same way as sortAdapterItems, using the cloud item order.
        Collections.sort(itemList, new CloudItemComparator());
        LogUtil.debug("FragmentDeviceListV3", "initItemDatas after mDevs.size(): " + mDevs.size());
        return itemList;
    }

    private void updateCloudDeviceCount() {
        int uid = xmSystem.xmGetCurAccount().getmUserId();
        int cloudDeviceCount = 0;
        for (ListItem item : adapter.getItems()) {
            if (!(item instanceof DeviceListItem)) continue;
            DeviceListItem dli = (DeviceListItem)item;
            // Only rows with cloud state 4 or higher count. The total is saved per user id.
            if (dli.cloudState >= 4) {
                cloudDeviceCount++;
            }
        }

        CloudDeviceCounter.saveCount(activity, uid, cloudDeviceCount);
        Logger.info("updateUserCloudDeviceCount user=[" + uid + "], count=[" + cloudDeviceCount + "].");
    }

    private boolean hasUpgradeFromLocal(MdXmDevice dev) {
        int cameraId = dev.getDevInfo().getmCameraId();
        String oriHaveVersion = dev.getmHaveVersion();
        String ignoreKey = "ignore_upgrade_version_" + cameraId;
        String lastIgnoreVersion = activity.getSpString(ignoreKey, "");
        LogUtil.print("checkHaveDeviceUpgradeFromLocal() dev:" + cameraId
                + ",HaveVersion:" + oriHaveVersion + ",lastIgnoreVersion:" + lastIgnoreVersion);
        // No available version means no upgrade. Otherwise an upgrade is reported unless the user
        // ignored exactly this version.
        if (oriHaveVersion == null) return false;

        return !oriHaveVersion.equals(lastIgnoreVersion);
    }

    private int findCameraIdByUuid(String uuid) {
        // 0 means not found; updateCloudResultStyle treats 0 as no device.
        if (devices == null) return 0;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevInfo().getmUuid().equals(uuid)) {
                return devices.get(i).getDevInfo().getmCameraId();
            }
        }
        return 0;
    }

    private void addCloudCheckId(int cameraId) {
        // Duplicates are kept. cameraId must resolve through xmFindDevice, since its result is
        // dereferenced without a check.
        cloudCheckIds.add(cameraId);
        LogUtil.debug("FragmentDeviceListV3", "xmFindDevice: 5");
        xmSystem.xmFindDevice(cameraId).getmOwnerType();
    }


    private void checkServerCodeAndBind( final String serverCode) {
        activity.showLoading();
        String selectedCountryCode = CountryCodeUtil.getServerCode(serverCode);
        Logger.infoFormat("compare servercode, current login servercode: %s, selected country server code: %s",
                xmSystem.xmGetServerCode(), selectedCountryCode);
        // A different server for the chosen country requires logging in again, and nothing is
        // bound. On the same server the code is stored, the static countryCode is set and adding a
        // device starts.
        if (!selectedCountryCode.equals(xmSystem.xmGetServerCode())) {
            Logger.info("selected country servercode not equals to current servercode, ===showMustReLoginDialog=======");
            ServerManager.getInstance().init(activity);
            showReloginDialog(ServerManager.getInstance().getServerName(serverCode));
        }
        else {
            Logger.info("selected country servercode equals to current servercode, go bind");
            ServerCodeStore.save(serverCode);
            countryCode = serverCode;
            startAddDevice();
        }
        // Loading is hidden in both branches, because the relogin dialog and startAddDevice run
        // without waiting.
        activity.hideLoading();
    }

}
