package com.pelrelio.activity.main.device;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callback.FragmentCallback;

import cloud.CloudRequest;

import cloudguide.CloudGuideStore;
import cloudguide.ServerCodeHelper;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmInfoManager;

import connectivity.ConnectivityUtils;

import devicelist.DeviceListItem;
import devicelist.DeviceListListener;

import firmware.FirmwareVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.ClickListener;

import logger.Logger;

import logutil.LogUtils;

import monitor.DeviceMonitor;
import monitor.MonitorRegistry;

import recycler.RecyclerBinder;

import thread.ThreadUtils;

import wifi.BindHelper;

import z3.f_2;

/**
 * Device list screen. It builds the list from the device monitor's devices and schedules
 * cloud-storage checks and popups after fixed delays. It also reacts to activity results by
 * request code.
 */
public class FragmentDeviceListV3 extends BaseFragment
        implements View.OnClickListener, FragmentCallback {

    DeviceMonitor monitor;
    boolean isLocalLogin;
    DeviceListViews viewHolder;
    AdapterDeviceList adapter;
    XmAccount account;
    private BindHelper cameraMgrDialog;
    private volatile Map<String, Xm4GDeviceParam> deviceParamMap = new HashMap<>();
    private Map<Integer, Integer> cameraStateMap;
    List<MdXmDevice> mDevs;
    Map<Integer, XmCloudResult> resultMap;
    Map<Integer, Integer> cameraIdMap;
    DeviceListListener adapterListener = new DeviceItemCallback(this);
    Handler handler = new DeviceListHandler(this);
    private long lastRefreshTime = 0;
    private long lastLanSearchTime = 0;
    private String bssid;
    private NetworkChangeReceiver deviceReceiver = new NetworkChangeReceiver();
    private int orderCameraId;
    int purchase_guide_cameraid;

    /**
     * Runs on a worker thread. When every eligible device has a valid cloud order cached locally,
     * it resets the user's stored popup count to 0. A device is eligible when it is not shared and
     * not a 4G camera, and either it has no info manager, it reports an empty version, or its
     * version passes checkVersion.
     */
    private void refreshCloudPopupState() {
        // An empty adapter returns here without starting a thread.
        if (adapter.u().size() == 0) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<v0.c_2> adapterDataList = FragmentDeviceListV3.this.adapter.u();
                List<MdXmDevice> devices = new ArrayList<>();
                int cameraId;
                LogUtils.log("filterDevicesAndQueryCloud adapterDataList.size() 1: " + adapterDataList.size());
                for (v0.c_2 listItem : adapterDataList) {
                    // Non-device rows in the adapter data are skipped.
                    if (!(listItem instanceof DeviceListItem)) {
                        continue;
                    }
                    DeviceListItem deviceListItem = (DeviceListItem)listItem;
                    MdXmDevice mdXmDevice = deviceListItem.device;
                    cameraId = mdXmDevice.getDevInfo().getmCameraId();
                    if (!mdXmDevice.getDevInfo().isShared() && !XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
                        IXmInfoManager infoManager = XmSdkManager.getInstance().xmGetInfoManager(cameraId);
                        // With no info manager the version cannot be read, so the device is kept
                        // rather than dropped.
                        if (infoManager == null){
                            devices.add(mdXmDevice);
                            continue;
                        }
                        String version = infoManager.xmGetCameraVersion();
                        LogUtils.log("filterDevicesAndQueryCloud cameraId: " + cameraId + ", name: "+ mdXmDevice.getDevInfo().getmName() +", version: " + version);
                        if (TextUtils.isEmpty(version)) {
                            devices.add(mdXmDevice);
                        } else {
                            int type = FirmwareVersion.versionType;
                            LogUtils.log("filterDevicesAndQueryCloud checkVersion: " + FirmwareVersion.checkVersion(type, version));
                            if (FirmwareVersion.checkVersion(type, version)) {
                                devices.add(mdXmDevice);
                            }
                        }
                    } else {
                        Logger.debug("filterDevicesAndQueryCloud mdXmDevice(" + cameraId + ")  is shared or 4g device.");
                    }
                }
                LogUtils.log("filterDevicesAndQueryCloud devices.size() 2: " + devices.size());
                // With no eligible device nothing is reset. Without this return, the loop below
                // would leave allDeviceHasCloud true for an empty list.
                if (devices.size() == 0) {
                    return;
                }

                boolean allDeviceHasCloud = true;//云存储都有效
                for (MdXmDevice device : devices) {
                    IXmInfoManager infoManager = FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId());
                    String orderFromLocal = infoManager == null ? null : infoManager.xmGetCloudOrderFromSp();
                    Logger.debug("filterDevicesAndQueryCloud cameraId = " + device.getDevInfo().getmCameraId()
                            + ", order = " + orderFromLocal);
                    // One device without a cached order is enough to stop the check and keep the
                    // popup count.
                    if (TextUtils.isEmpty(orderFromLocal)) {
                        allDeviceHasCloud = false;
                        break;
                    } else {
                        XmCloudeOrderInfo cloudeOrderInfo = new f_2().i(orderFromLocal, XmCloudeOrderInfo.class);
                        int plan_id = cloudeOrderInfo.getCloud_provider_id();
                        int orderEndTime = cloudeOrderInfo.getOrder_end_time();
                        // Seconds, to match order_end_time. Example: end time 1000 and now 1001
                        // means expired; now 1000 still counts as valid.
                        long nowTime = System.currentTimeMillis() / 1000;
                        // A zero provider id or a zero end time counts as no cloud, the same as an
                        // expired order.
                        if (plan_id == 0 || orderEndTime == 0 || nowTime > orderEndTime) {
                            allDeviceHasCloud = false;
                            break;
                        }
                    }
                }
                Logger.debug("allDeviceHasCloud = " + allDeviceHasCloud);
                if (allDeviceHasCloud) {
                    int userId = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
                    CloudGuideLocalDataBean cloudGuideLocalDataBean = CloudGuideStore.get(userId);
                    if (cloudGuideLocalDataBean != null) {
                        Logger.debug("allDeviceHasCloud, reset popupCount");
                        cloudGuideLocalDataBean.setPopupCount(0);
                        CloudGuideStore.save(userId, cloudGuideLocalDataBean);
                    }
                }
            }
        });
    }

    /**
     * Queries one device, merges the result into resultMap, and decides which popup to show. In
     * the shown code it is called from a worker thread.
     */
    private void refreshCloudForDevice(MdXmDevice device, boolean auto) {
        int deviceId = device.getDevInfo().getmCameraId();
        LogUtils.log("refreshCloudAndValueAdded(one device):开始进入新增设备后的刷新弹窗逻辑:deviceId=" + deviceId);

        List<MdXmDevice> devices = new ArrayList<>();
        devices.add(device);
        Map<Integer, XmCloudResult> resultMap = CloudRequest.queryCloudResults(getActivity(), xmSystem.xmGetServerCode(), false, "C-BG", devices);
        LogUtils.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) resultMap: " + resultMap);
        // The first query's map becomes the field. Later queries overwrite entries per camera id
        // and keep the other ids.
        if (this.resultMap == null) {
            this.resultMap = resultMap;
        } else {
            this.resultMap.putAll(resultMap);
        }

        // A camera missing from the merged results gets no state refresh and no popup.
        if (!this.resultMap.containsKey(deviceId)) {
            LogUtils.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) return:!resultMap.containsKey(device.getDevInfo().getmCameraId()) " + device.getDevInfo().getmCameraId());
            return;
        }

        XmCloudResult cloudResult = this.resultMap.get(deviceId);
        // Both branches refresh the camera's cloud state first. Only a result whose cloud function
        // is "B" goes to the direct result dialog; a null result or cloud falls through to the
        // general popup logic.
        if (cloudResult == null || cloudResult.getCloud() == null || !"B".equals(cloudResult.getCloud().getFunction())) {
            LogUtils.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) 需要根据逻辑来弹窗 ");
            refreshCloudStateForCamera(device.getDevInfo().getmCameraId(), true);
            this.showCloudAndValueAddDialog();
        } else {
            LogUtils.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) 直接弹窗 ");
            refreshCloudStateForCamera(device.getDevInfo().getmCameraId(), true);
            // Automatic refreshes update state but suppress the direct dialog.
            if (!auto) {
                this.showCloudResultDialog(device.getDevInfo().getmCameraId(), cloudResult);
            }

        }
    }

    /**
     * Picks devices that are owned, online and on the same server code as the account, with an
     * eligible version, and queries their cloud results on a worker thread.
     */
    private void refreshCloudForDevices() {
        LogUtils.log("filterRefreshCloudAndValueAddedDevices mDevs: " + mDevs);
        if (mDevs == null || mDevs.isEmpty()) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<MdXmDevice> devices = new ArrayList<>();
                LogUtils.log("filterRefreshCloudAndValueAddedDevices mDevs.size() 1: " + mDevs.size());
                for (int i = 0; i < mDevs.size(); i++) {
                    MdXmDevice mdXmDevice = mDevs.get(i);
                    // Shared and offline devices are never queried.
                    if (mdXmDevice.getDevInfo().isShared()) {
                        Logger.debug("shared device");
                        continue;
                    }
                    if (!mdXmDevice.isOnline()) {
                        Logger.debug("offline device");
                        continue;
                    }
                    String serverCode = xmSystem.xmGetServerCode();
                    String deviceServerCode = mdXmDevice.getDevInfo().getmServerCode();
                    LogUtils.log("filterRefreshCloudAndValueAddedDevices serverCode: " + serverCode + ", deviceServerCode: " + deviceServerCode);
                    // A null account server code selects no device at all.
                    if (serverCode != null) {
                        if (serverCode.equals(deviceServerCode)) {
                            IXmInfoManager infoManager = XmSdkManager.getInstance().xmGetInfoManager(mdXmDevice.getDevInfo().getmCameraId());
                            // A missing info manager keeps the device, as in the popup check.
                            if (infoManager == null){
                                devices.add(mdXmDevice);
                                continue;
                            }
                            String version = infoManager.xmGetCameraVersion();
                            LogUtils.log("filterRefreshCloudAndValueAddedDevices cameraId: " + mdXmDevice.getDevInfo().getmCameraId() + ", name: "+ mdXmDevice.getDevInfo().getmName() +", version: " + version);
                            if (TextUtils.isEmpty(version)) {
                                devices.add(mdXmDevice);
                            } else {
                                int type = FirmwareVersion.versionType;
                                LogUtils.log("filterRefreshCloudAndValueAddedDevices checkVersion: " + FirmwareVersion.checkVersion(type, version));
                                if (FirmwareVersion.checkVersion(type, version)) {
                                    devices.add(mdXmDevice);
                                }
                            }
                        }
                    }
                }
                LogUtils.log("filterRefreshCloudAndValueAddedDevices devices.size() 2: " + devices.size());
                if (devices.size() == 0) {
                    return;
                }

                refreshCloudResults(devices);
            }
        });

    }

    /**
     * Order matters: results are merged first, so the state refresh, the item update and the popup
     * all see the new results.
     */
    private void refreshCloudResults(List<MdXmDevice> devices) {
        Map<Integer, XmCloudResult> resultMap = CloudRequest.queryCloudResults(getActivity(), xmSystem.xmGetServerCode(), false, "C-BG", devices);
        LogUtils.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded resultMap: " + resultMap);
        if (this.resultMap == null) {
            this.resultMap = resultMap;
        } else {
            this.resultMap.putAll(resultMap);
        }

        this.refreshCloudStateAll();
        this.updateAllCloudItems();
        this.showCloudAndValueAddDialog();
    }

    /**
     * Returns null when no device has the id. mDevs must be non-null here.
     */
    private MdXmDevice findDeviceById(int deviceId){
        for (int i = 0; i < mDevs.size(); i++) {
            LogUtils.log("filterRefreshCloudAndValueAddedDevices Device add refresh onSuc mDevs.get(i).getDevInfo().getmCameraId(): " + mDevs.get(i).getDevInfo().getmCameraId());
            if (mDevs.get(i).getDevInfo().getmCameraId() == deviceId) {
                return mDevs.get(i);
            }
        }
        return null;
    }

    /**
     * Shared devices return before any thread starts. On the worker, only a non-empty version that
     * fails checkVersion stops the query. A missing info manager or an empty version still
     * queries.
     */
    private void refreshDeviceCloudAsync(final MdXmDevice device, final boolean auto) {
        LogUtils.log("refreshCloudAndValueAddedOneDevice device: " + device);
        if (device.getDevInfo().isShared()) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                IXmInfoManager infoManager = XmSdkManager.getInstance().xmGetInfoManager(device.getDevInfo().getmCameraId());
                if (infoManager != null) {
                    String version = infoManager.xmGetCameraVersion();
                    LogUtils.log("filterRefreshCloudAndValueAddedDevices cameraId: " + device.getDevInfo().getmCameraId() + ", name: "+ device.getDevInfo().getmName() +", version: " + version);
                    if (!TextUtils.isEmpty(version)) {
                        int type = FirmwareVersion.versionType;
                        LogUtils.log("filterRefreshCloudAndValueAddedDevices checkVersion: " + !FirmwareVersion.checkVersion(type, version));
                        if (!FirmwareVersion.checkVersion(type, version)) {
                            return;
                        }
                    }
                }
                refreshCloudForDevice(device, auto);
            }
        });
    }


    /**
     * Waits 1 s on a worker thread before reading mDevs. Both maps are recreated on each run, so
     * cameras that no longer qualify drop out. Only online devices with owner type 0 get an entry
     * of 0 and a purchase check.
     */
    private void checkDevicesCloudStatus() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mDevs == null) return;
                cameraIdMap = new HashMap<>();
                cameraStateMap = new HashMap<>();

                for (int i = 0; i < mDevs.size(); i++) {
                    if (mDevs.get(i).isOnline() && mDevs.get(i).getDevInfo().getmOwnerType() == 0) {

                        cameraIdMap.put(mDevs.get(i).getDevInfo().getmCameraId(),0);
                        cameraStateMap.put(mDevs.get(i).getDevInfo().getmCameraId(), 0);
                        LogUtils.logTag("serverCode", "frashDevicesInfo: checkIsBuyCloudToday");
                        int cameraId = mDevs.get(i).getDevInfo().getmCameraId();
                        checkIsBuyCloudToday(cameraId);
                    } else {
                        LogUtils.log("!isOnline");
                    }

                }
            }
        });
    }

    /**
     * Local login always hides the guide, whatever the device count.
     */
    private void updateEmptyViewVisibility() {
        if (mDevs == null || mDevs.size() == 0) {
            viewHolder.guideView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.guideView.setVisibility(View.GONE);
        }
        if (isLocalLogin) {
            viewHolder.guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs at most once per 5000 ms. Example: calls at 0 ms and 3000 ms run only the first; a call
     * at 5000 ms runs again.
     */
    private void refreshWithThrottle() {
        if (System.currentTimeMillis() - lastLanSearchTime < 5000) {
            return;
        }
        lastLanSearchTime = System.currentTimeMillis();
        get4gCardInfoFromIPC2();
        get4gCardInfo2();
    }

    /**
     * Also subscribes to manager connection changes. The three actions cover Wi-Fi network, Wi-Fi
     * state and general connectivity changes.
     */
    private void registerReceivers() {
        xmSystem.registerOnMgrConnectChangeListener(mgrConnectStateListener);
        IntentFilter filter = new IntentFilter();
        //网络变化
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 26)
        {
            activity.registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(deviceReceiver, filter);
        }
    }

    /**
     * Posts to uiHandler, so it may be called from any thread. The dialog cannot be cancelled by
     * touch or back; confirming maps serverKey to a server code and logs in again, and cancelling
     * does nothing else.
     */
    public void showReloginDialog(String serverKey) {
        Logger.debug("showMustReLoginDialog switchServer in FragmentDeviceListV3");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setCancelable(false);
                dialog.setContent(R.string.add_relocate_tip).setOkText(R.string.login_again, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        String serverCode = ServerCodeHelper.getInstance().toServerCode(serverKey);
                        relogin(serverCode);
                    }
                }).setCancelText(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Builds a new adapter from mDevs on every call, replacing the previous one. A null mDevs is
     * passed straight to buildDeviceItems. The empty-view layout depends on login mode, and the
     * cloud popup state is refreshed 2 s later.
     */
    public void initDeviceAdapter()
    {
        ArrayList<DeviceListItem> deviceListItems = buildDeviceItems(mDevs);
        // The adapter gets its own copy of the items list.
        adapter = new AdapterDeviceList(activity, isLocalLogin, new ArrayList<>(deviceListItems), adapterListener);
        LogUtils.logTag("FragmentDeviceListV3", "initMonitor initList mAdapterDeviceList: " + adapter);
        RecyclerBinder.bind(activity, viewHolder.alarmList, adapter);
        if (isLocalLogin) {
            adapter.c0(R.layout.layout_item_device_empty_ap);
            TextView tvGotoApsetGuide = adapter.w().findViewById(R.id.tv_goto_apset_guid);
            Paint paint = tvGotoApsetGuide.getPaint();
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            paint.setAntiAlias(true);//去锯齿

            adapter.w().findViewById(R.id.btn_rebind).setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Connectivity state is reset before rebinding starts.
                    ConnectivityUtils.reset(self);
                    activity.onRebindClicked();
                }
            });
            adapter.w().findViewById(R.id.tv_goto_apset_guid).setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startBindDevice();
                }
            });
        } else {
            adapter.c0(R.layout.layout_item_device_empty);
            if (monitor!=null) {
                LogUtils.logTag("FragmentDeviceListV3", "mAdapterDeviceList.mMonitor.login4GMgr()======================1111");
            }
        }
        LogUtils.log("mAdapterDeviceList.notifyDataSetChanged() 3");
        adapter.notifyDataSetChanged();
        //刷新对应设备的弹窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCloudPopupState();
            }
        }, 2000);
    }

    /**
     * A repeated call only rebuilds the adapter. Otherwise the monitor is looked up by tag.
     * Without it, the adapter is built once with the current mDevs and no cloud checks run.
     */
    public void initDeviceMonitor() {
        LogUtils.logTag("FragmentDeviceListV3", "initMonitor currentTimeMillis: " + System.currentTimeMillis());
        if (monitor != null) {//重复初始化
            initDeviceAdapter();
            return;
        }
        monitor = (DeviceMonitor)MonitorRegistry.get("TAG_DEV_MONITOR");
        if (monitor != null) {
            monitor.resume();
        }
        LogUtils.log("initMonitor mMonitor: " + monitor);
        if (monitor == null)
        {
            initDeviceAdapter();
        }

        if (monitor != null) {
            // The observer is added before the devices are read. The adapter is rebuilt after
            // mDevs is assigned, so it shows the monitor's devices.
            monitor.addObserver(devStateObserver);
            LogUtils.logTag("FragmentDeviceListV3", "initMonitor getMonitorDevs 1: ");
            mDevs = monitor.getMonitorDevs();
            LogUtils.log("XmDeviceMonitor initMonitor getMonitorDevs mDevs: " + mDevs);

            initDeviceAdapter();

            //获取设备信息,检查云存储
            if (mDevs != null) {
                LogUtils.log("XmDeviceMonitor initMonitor getMonitorDevs mDevs.size(): " + mDevs.size());

                checkDevicesCloudStatus();
                freshLedCtrlMode();

                //设备刷新云存储弹窗逻辑
                LogUtils.log("filterRefreshCloudAndValueAddedDevices 1");
                // Delayed 1.5 s, after the 1 s wait in checkDevicesCloudStatus has started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshCloudForDevices();
                    }
                }, 1500);
            }

            // Waits up to 60 s for the device list, then schedules a refresh per camera
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    while (mDevs == null && System.currentTimeMillis() - startTime < 60 * 1000){
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mDevs == null) return;
                    int cameraId;
                    for (MdXmDevice device:mDevs) {
                        cameraId = device.getDevInfo().getmCameraId();
                        scheduleCameraRefresh(cameraId);
                    }
                }
            });
        }
        // Message 103 is sent only for non-local login, whether or not a monitor was found.
        if (!isLocalLogin) {
            handler.sendEmptyMessage(103);
        }
    }



    @Override
    protected void onQueueIdle() {
        super.onQueueIdle();
        loadNativeAd3();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("FragmentDeviceListV3", "life: ===onActivityCreated===");
        // Without a current account the activity finishes and no view or monitor is set up.
        account = xmSystem.xmGetCurAccount();
        if (account == null) {
            activity.finish();
            return;
        }
        cameraMgrDialog = new BindHelper(getActivity());
        // The BSSID is captured only in local login mode.
        if (isLocalLogin) {
            bssid = cameraMgrDialog.getBssid();
        }
        // The view is set up before initDeviceMonitor binds the adapter to viewHolder.alarmList.
        initView();
        //初始化数据
        initDeviceMonitor();
        if (isLocalLogin) {
            LogUtils.logTag("FragmentDeviceListV3", "onToDevSetting onActivityCreated startSearchDevInLan 1: ");
            startLanSearch();
        }

        if (!isLocalLogin) {
            // Only for non-local login: the 4G online status refreshes after 200 ms when a monitor
            // exists, and the throttled refresh and device state refresh follow after 3000 ms.
            if (monitor!=null) {
                LogUtils.logTag("FragmentDeviceListV3", "mAdapterDeviceList.onActivityCreated.mMonitor.login4GMgr()======================1111");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh4GOnlineStatus();
                    }
                }, 200);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshWithThrottle();
                    refreshDeviceState();
                }
            }, 3000);
        }

        showServerTipPopup();
        if (!isLocalLogin) {
            checkNotificationPermission();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logTag("FragmentDeviceListV3", "onActivityResult requestCode: " + requestCode + ", resultCode" + resultCode);
        // Stays 0 when there is no data or no KEY_RETURN_CAMERAID extra.
        int freshCameraId = 0;
        if (data != null) {
            freshCameraId = data.getIntExtra("KEY_RETURN_CAMERAID", 0);
        }
        if (requestCode == 100) {//购买套餐
            // A camera id of 0 means no order was started, so nothing is checked.
            if (orderCameraId != 0) {
                LogUtils.log("[FragmentDeviceListV3]onActivityResult REQUEST_ORDER:100,request_cameraid:" + orderCameraId);
                checkIsBuyCloudToday(orderCameraId);
                refreshCloudStateAll();
            }
        }
        else if (requestCode == 101) {//引导套餐
            if (purchase_guide_cameraid != 0) {
                LogUtils.log("[FragmentDeviceListV3]onActivityResult REQUEST_Purchase_Guide:101,purchase_guide_cameraid:" + purchase_guide_cameraid);
                checkIsBuyCloudToday(purchase_guide_cameraid);
                // Without a returned camera id every camera's state is refreshed; otherwise only
                // the returned camera's state.
                if (freshCameraId == 0) {
                    LogUtils.logTag("FragmentDeviceListV3", "freshCloudState: 6");
                    refreshCloudStateAll();
                } else {
                    LogUtils.logTag("FragmentDeviceListV3", "onActivityResult: freshCloudState(cameraId, false)");
                    findDeviceById(freshCameraId);
                    refreshCloudStateForCamera(freshCameraId,false);
                }
            }
        }
        else if (requestCode == 102) {
            LogUtils.logTag("FragmentDeviceListV3", "freshCloudState: 7");
            refreshCloudStateAll();
        } else if (requestCode ==  104) {
            freshLedCtrlMode();
        } else if (requestCode == 105) {
            switch (resultCode) {
                case 1:
                    // Result 1 deletes the device whose id comes back in the "cameraId" extra.
                    if (data != null) {
                        int cameraId = data.getIntExtra("cameraId", 0);
                        XmDevice localDevice = xmSystem.xmFindDevice(cameraId);
                        LogUtils.logTag("RESULT_DELETE_DEVICE", "device.getmDevType(): " + localDevice.getmDevType());
                        LogUtils.logTag("serverCode", "DeviceUnBind: 3");
                        unbindDevice(localDevice);
                    }
                    break;
                case 1002:
                    // Result 1002 reloads the list only in local login mode.
                    if (isLocalLogin) {
                            LogUtils.logTag("FragmentDeviceListV3", "onToDevSetting showLocalCacheDevices 1: ");
                            refreshAdapterData();
                    }
                    break;
            }

        }  else if (requestCode ==  107) {
            // Always notifies the activity; a new add flow starts only on RESULT_OK.
            activity.onAddDeviceReturned();
            if (resultCode == Activity.RESULT_OK) {
                startAddDevice();
            }
        }
    }



    @Override
    public void onAttach(Activity activity) {
        Logger.info("FragmentDeviceListV3", "life: ===onAttach===");
        super.onAttach(activity);
    }
}
