/*
 * Shows the signed-in user's cameras as a RecyclerView list and keeps each row's online,
 * cloud-storage, 4G SIM and lamp state up to date. The device list comes from the DeviceMonitor
 * registered as "TAG_DEV_MONITOR". devStateObserver receives its updates, rebuilds or patches
 * DeviceListItem rows, and hands UI work to DeviceListHandler messages or runOnUiThread. Cloud, 4G
 * and lamp data are fetched on ThreadUtils workers or in XM SDK callbacks, written into the rows,
 * and shown by a later notifyDataSetChanged. The fields devices, cloudResults (iterated under
 * mcsLock) and the server and camera 4G maps (compared by card4GChangeTimer) are shared by those
 * threads. In local login the list comes instead from a LAN search on the camera's AP Wi-Fi,
 * merged into a per-user ObjectCache entry.
 */
package com.pelrelio.activity.main.device;

import a7.NetworkUtil;
import account.AccountMasker;
import activitystack.ActivityStack;
import ads.NativeAdLoader;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import intercept.EventInterceptor;
import firmware.FirmwareVersion;
import netstate.WifiStateUtils;
import m8.CountryChecker;
import m8.CountryCheckerFactory;
import cloud.Cloud4GParamLoader;
import transition.ActivityTransition;
import cloud.CloudRequest;
import cloud.PendingCloudState;
import r7.GuideDataStore;
import server.ServerRegistry;
import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceApSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.DateFormatUtil;
import com.pelrelio.myutil.StoreStateChecker;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.HighLight.HighLightHelper;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.un.componentax.utils.AppSettings;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudInformation;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.model.XmMgrBaseConnect;
import com.xmcamera.core.model.XmParamPushToken;
import com.xmcamera.core.model.XmPermissonAction;
import com.xmcamera.core.model.XmRecordStorageLocation;
import com.xmcamera.core.model.XmSchedule;
import com.xmcamera.core.model.XmTimezone;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmExtraBinderManager;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.IXmOnLanSearchDevListener;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;
import connectivity.ConnectivityUtils;
import countrypicker.CountryPickerParams;
import d8.DeviceCacheUtil;
import com.pelrelio.db.DbManager;
import logging.Logger;
import devicelist.DeviceListItem;
import monitor.DeviceMonitor;
import devicemonitor.LocalDeviceMonitor;
import devicemonitor.RemoteDeviceMonitor;
import download.ImageDownloader;
import f7.Device4GHelper;
import paths.CameraPaths;
import hb.BindHelper;
import hb.BindLogger;
import hb.ObjectCache;
import hb.ScreenUtils;
import hb.ServerCodeStore;
import hb.StringUtils;
import threads.ThreadUtils;
import expandable.ListItem;
import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import z3.DeviceInfoFormatter;
import click.ClickListener;
import mb.LoopTimer;
import monitor.DeviceListMonitor;
import monitor.MonitorRegistry;
import navigation.BindNavigator;
import notification.NotificationUtil;
import monitor.DeviceStateMessage;
import r7.PrefsHelper;
import store.CountryHelper;
import record.PlayRecordCleaner;
import recycler.RecyclerBinder;
import request.IotRequest;
import result.IotResult;
import result.ResultCodes;
import handlers.WeakFragmentHandler;
import com.pelrelio.myutil.storage.StoragePaths;
import format.TimeFormatter;
import tracing.CallStack;
import u7.CloudDeviceCounter;
import utils.IntentResolver;
import utils.CountryCodeUtil;
import com.google.gson.Gson;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, EventInterceptor {

    /**
     * Set in onViewCreated, where lanSearchListener is added to it. startLanSearch starts the LAN
     * search through it, and onDestroy removes the listener when both are non-null.
     */
    private IXmExtraBinderManager binderManager;
    /**
     * While true, pull-to-refresh ends right after its local-login branch, and the network
     * receiver skips its one-time device refresh.
     */
    private boolean isFirstRun;
    int apCameraId;
    /**
     * Recreated by checkDevicesCloudStatus on every run, with 0 stored for each online device
     * whose owner type is 0.
     */
    private Map<Integer, Integer> cameraStateMap;
    Map<Integer, Integer> deviceStateMap;
    /**
     * Lets the network receiver refresh the monitor's devices only on the first connected
     * broadcast that finds devices. It is cleared then and never set back, so later broadcasts
     * only restart the monitor.
     */
    private boolean firstRefresh = true;
    /**
     * Used by lanSearchListener so the camera's time zone is pushed once per camera. A search
     * result whose camera id differs from lastLanDeviceId clears it, and the next sync sets it
     * again.
     */
    boolean isRefreshing = false;
    /**
     * 4G card parameters reported by the server, keyed by device uuid and merged by
     * mergeCloud4GDeviceParams. The map object is also the lock for merges and for the timer's
     * comparison. load4gParams recreates it only when it is null.
     */
    private volatile Map<String, Xm4GDeviceParam> cachedParams = new HashMap<>();
    /**
     * 4G card parameters read from the cameras themselves, keyed by uuid and filled by
     * get4gCardInfoFromIPC2 under a lock on the map. card4GChangeTimer compares each entry with
     * cachedParams to find cameras whose SIM card changed.
     */
    private volatile Map<String, Xm4GDeviceParam> deviceParamMap = new HashMap<>();
    /**
     * Held while cloudResults is iterated or merged with putAll, so a worker merging new query
     * results cannot change the map under a loop running on another thread.
     */
    private final Object mcsLock = new Object();
    Set<Integer> preloadingIds = new HashSet<>();
    /**
     * Receives row actions from the adapter. The IoT settings pages also call its onDeviceRemoved
     * when the device was deleted there.
     */
    DeviceListActionHandler adapterListener = new DeviceListActionHandler(this);
    /**
     * Incremented once per scheduleCameraRefresh call, that is once per camera when the monitor's
     * first device list arrives.
     */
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
    /**
     * Cloud and upgrade query results keyed by camera id. Null until refreshCloudResults or
     * refreshCloudForDevice stores the first query map. Later queries are merged with putAll, so
     * an entry stays until a newer result for the same camera replaces it.
     */
    Map<Integer, XmCloudResult> cloudResults;
    /**
     * True only while delayedRefresh runs, so scroll changes caused by showing the guide do not
     * post another delayedRefresh.
     */
    private boolean isRefreshing2 = false;
    /**
     * Posted 100 ms after the latest list scroll change; tries to show the share guide.
     */
    private Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            isRefreshing2 = true;
            showGuideIfNeeded();
            isRefreshing2 = false;
        }
    };

    /**
     * Follows the SDK manager connection. A drop posts the disconnect tip only when the BindHelper
     * reports itself active. A reconnect cancels a pending tip and hides one already shown.
     */
    private OnXmMgrConnectStateChangeListener mgrConnectStateListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean isConnected) {
            Logger.info("OnXmMgrConnectStateChangeListener", "onChange: " + isConnected);
            if (!isConnected) {
                if (cameraMgrDialog != null && cameraMgrDialog.isActive()) {
                    Logger.info("MgrConnectStateChange", "onChange ShowMgrDisconnect");
                    // Delayed by 1000 ms so that a reconnect within that second can cancel it
                    // through removeMessages(HANDLER_ShowMgrDisconnect) below, and a brief drop shows nothing.
                    handler.sendEmptyMessageDelayed(DeviceListHandler.HANDLER_ShowMgrDisconnect, 1000L);
                }
            } else {
                Logger.info("MgrConnectStateChange", "onChange removeMessages ShowMgrDisconnect");
                handler.removeMessages(DeviceListHandler.HANDLER_ShowMgrDisconnect);
                handler.sendEmptyMessage(DeviceListHandler.HANDLER_HideMgrTip);
            }
        }
    };

    /**
     * Debounces list scrolling for the share guide. Each scroll change removes the pending
     * delayedRefresh and posts it again, so the guide is tried 100 ms after the last change.
     * onViewCreated registers it only while the guide preference is still false.
     */
    class DeviceListScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            Logger.debug("ScrollChange", "===onScrollChanged=== " + isRefreshing2);
            if (isRefreshing2) {
                return;
            }

            // Nothing is posted once the guide was shown in this process, once it was saved as
            // shown, or while the fragment is not visible to the user.
            if (!guideShown && !activity.getBooleanPref("sp_key_device_guide", false) && getUserVisibleHint()) {
                handler.removeCallbacks(delayedRefresh);
                handler.postDelayed(delayedRefresh, 100);
            }
        }
    }

    private DeviceListScrollListener scrollChangeListener;
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    DeviceListViews viewHolder;
    private NativeAdLoader checkHelper;
    CopyTextDialog copyTextDialog;
    private CountryChecker countryChecker;

    /**
     * Receives the fragment's UI messages; DeviceListHandler lists what each message code does.
     */
    Handler handler = new DeviceListHandler(this);
    private long refreshTime = 0;
    Map<Integer, XmPreloadingActivation> m4GWifiStatusMap = new HashMap<>();

    /**
     * Time of the previous pull-to-refresh. The next pull compares against it to spot two pulls
     * within 10 s.
     */
    private long lastClickTime = 0;
    /**
     * Holds a count of consecutive pulls, not a time. A normal refresh sets it to 1 and a forced
     * refresh resets it to 0.
     */
    private long lastUpdateTime = 0;

    /**
     * On each tick, starts a cloud purchase check for every device in devices; onDestroy stops it.
     */
    LoopTimer deviceListTimer = new LoopTimer(false, "DeviceListXmTimer") {
        @Override
        public void doInTask() {
            if (devices == null) {
                return;
            }
            for (int i = 0; i < devices.size(); i++) {
                Logger.log("serverCode", "doInTask: checkIsBuyCloudToday");
                checkIsBuyCloudToday(devices.get(i).getDevInfo().getmCameraId());
            }
        }
    };
    private List<Integer> deviceIdList = new ArrayList<>();
    int cursor = 0;
    private int checkCloudIndex;
    /**
     * Camera id from the latest cloud-refresh DeviceStateMessage. When an MdXmDevice update for
     * that camera arrives online, its cloud and upgrade results are queried and the id goes back
     * to 0.
     */
    private int cloudRefreshDeviceId;
    /**
     * The monitor's device list, read in initDeviceMonitor and replaced wholesale by
     * devStateObserver's full update. It is null until then. Many methods return early on null,
     * and worker threads read it without a lock.
     */
    List<MdXmDevice> devices;
    XmAccount account;
    DeviceMonitor monitor;
    AdapterDeviceList adapter;
    /**
     * Set in onCreate from the current account. True means local (camera AP) login, which turns
     * off most cloud, 4G and dialog work.
     */
    boolean isLocalLogin;

    /** A camera's alarm was set (AlarmStateEvent on AppEventBus): the monitor reads it again, the row follows. */
    private Observer alarmStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof event.AlarmStateEvent && monitor != null) {
                monitor.startMonitor(((event.AlarmStateEvent) data).getCameraId(), null, true, true);
            }
        }
    };

    /**
     * Handles every DeviceMonitor notification. In local login it only redraws the list. Otherwise
     * a null observable is ignored and the Integer 10000 asks for a new login. All other data
     * first refreshes the empty tip and is then routed by type. A DeviceStateMessage patches one
     * row or shows a dialog, an MdXmDevice updates that device, and anything else rebuilds the
     * whole list from the monitor.
     */
    private Observer devStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Logger.info("mDevStateObserver", "update data: " + data);
            Logger.info("mDevStateObserver", "update isLocalLogin: " + isLocalLogin);
            if (isLocalLogin) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.print("mAdapterDeviceList.notifyDataSetChanged() 12");
                        adapter.notifyDataSetChanged();
                    }
                });
                return;
            }
            Logger.info("mDevStateObserver", "update observable: " + observable);

            if (observable == null) {
                return;
            }
            if (data != null && data instanceof Integer) {
                Logger.print("mDevStateObserver data instanceof Integer: " + data);
                int intData = (Integer) data;
                // 10000: the manager connection timed out
                if (intData == 10000) {
                    Logger.print("the_mgr_connect_out_of_time mDevStateObserver data instanceof Integer: " + data);
                    handler.sendEmptyMessage(DeviceListHandler.HANDLER_ReLogin);
                    return;
                }
            }

            // Reached by every remote-login notification except the timeout code, before the
            // routing below.
            handler.sendEmptyMessage(DeviceListHandler.HANDLER_RefreshEmptyTip);
            boolean isChangeMsg = data instanceof DeviceStateMessage;
            Logger.info("mDevStateObserver", "update data instanceof DeviceStateMessage: " + isChangeMsg);
            if (isChangeMsg) {
                DeviceStateMessage devChangeMsg = (DeviceStateMessage) data;
                Logger.info("mDevStateObserver", "update msg.getChangeType: " + devChangeMsg.getChangeType());
                // A cloud refresh message only records the camera. The query runs later, when that
                // camera's MdXmDevice update reports it online.
                if (devChangeMsg.isCloudRefresh()) {
                    cloudRefreshDeviceId = devChangeMsg.getCameraId();
                } else if (devChangeMsg.getChangeType() == 3) {
                    // Change type 3 redraws the whole list. The handler also re-arms the 5 s 4G
                    // state refresh.
                    Logger.info("mDevStateObserver", "update: CHANGE_UPDATE");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(DeviceListHandler.HANDLER_RefreshDevList);
                        }
                    });
                } else if (devChangeMsg.getChangeType() == 6) {
                    // nothing to do for this change type
                }
                else if (devChangeMsg.getChangeType() == 4) {
                    // Change type 4 means the monitor's refresh failed. The dialog's confirm calls
                    // monitor.retry().
                    Logger.info("mDevStateObserver", "update: showRefreshFailedDialog");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRefreshFailedDialog();
                        }
                    });
                } else if (devChangeMsg.getChangeType() == 5) {
                    // Change type 5 carries the changed device in the bundle under
                    // "alarmSwitchStateChanged". Its alarm state is copied into devices and only
                    // that row is redrawn. A row that no longer exists ends here.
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
                        Logger.print("mDevStateObserver CHANGE_ALARM_SWITCH_STATE camera: "
                                + devChangeMsg.getCameraId() + " is not exist!");
                        return;
                    }
                    int position = adapter.indexOfItem(updateItem);
                    Logger.info("mDevStateObserver", "update position: " + position);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                } else if (devChangeMsg.isNameChanged()) {
                    // A name change copies the monitor's current name into the row's device and
                    // redraws only that row. A missing row, row device or monitor device ends here
                    // without a redraw.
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
                    updateItem.device.getDevInfo().setmName(mdXmDevice.getDevInfo().getmName());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                }
            } else if (data instanceof MdXmDevice) {
                // A single-device update is copied into the matching entry of devices by
                // updateDeviceInList before any check below.
                Logger.info("mDevStateObserver", "data instanceof MdXmDevice");
                final MdXmDevice dev = (MdXmDevice) data;
                updateDeviceInList(dev);
                // A 4G camera named by the pending cloud refresh also refreshes its 4G info on a
                // worker thread. This runs whether or not the camera is online.
                if(dev.getDevInfo().getmCameraId() == cloudRefreshDeviceId && xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, dev.getDevInfo().getmCameraId())){
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            Device4GHelper.refresh4GInfo(activity,xmSystem.xmGetServerCode(),dev,false,null);
                        }
                    });
                }
                // Online devices reload lamp modes. If this is the camera waiting for a cloud
                // refresh, its cloud and upgrade results are queried and the wait is cleared.
                if (dev.isOnline()) {
                    Logger.info("mDevStateObserver", "update: freshCloudState(dev.getDevInfo().getmCameraId()");
                    freshLedCtrlMode();
                    if (dev.getDevInfo().getmCameraId() == cloudRefreshDeviceId) {
                        Logger.print("refreshOneDeviceCloudInformation 2");
                        refreshDeviceCloudAsync(dev, false);
                        cloudRefreshDeviceId = 0;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyViewVisibility();
                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_RefreshDevList);

                    }
                });
            } else {
                // Any other data, null included, re-reads the whole list from the monitor. The
                // rows are built on this thread and swapped into the adapter on the UI thread.
                Logger.info("mDevStateObserver", "getMonitorDevs 2");
                Logger.print("mDevStateObserver fresh data from Observer getMonitorDevs()");
                devices = ((DeviceMonitor) observable).getMonitorDevs();
                if (devices == null || devices.isEmpty()) {
                    Logger.print("FragmentDevicesListV3 fresh data from Observer, mDevs is Empty!");
                }

                // Low-power devices get no row. Rows are sorted online first, then by name.
                final ArrayList<DeviceListItem> items = buildItemList(devices);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            Logger.log("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 1");
                            adapter.replaceItems(items);
                        }
                        Logger.print("mDevStateObserver freshCloudState()");
                        // New rows start without cloud or lamp data, so both are queried again for
                        // all devices.
                        refreshCloudStateOnce(true);
                        freshLedCtrlMode(); // and the new items read their lamp mode
                    }
                });
                // Each online device is checked for its recording storage location by
                // setStorageBothIfNeeded.
                for (MdXmDevice dev : devices) {
                    if (dev.isOnline()) {
                        setStorageBothIfNeeded(dev);
                    }
                }
            }
        }
    };

    private boolean isLanSearching = false;
    private long lastLanSearchTime = 0;

    int lastLanDeviceId;
    /**
     * Acts only for a local-login account whose phone is on a camera AP Wi-Fi. The found camera is
     * merged into the user's cached LAN device list. The rows are rebuilt from the monitor's entry
     * for that camera plus the other cached cameras, and its lamp mode is read. The AP settings
     * dialog may follow after 1.5 s.
     */
    IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(final XmDevice dev) {
            isLanSearching = false;

            boolean isLocal = xmSystem.xmGetCurAccount().isLocal();
            Logger.log("FragmentDeviceListV3",
                    "onToDevSetting onSearchedLanDev xmGetCurAccount().isLocal(): " + isLocal);
            if (!isLocal) {
                return;
            }

            boolean isConApWifi = isConnectedToApWifi();
            Logger.log("FragmentDeviceListV3",
                    "onToDevSetting onSearchedLanDev checkIsConApWifi(): " + isConApWifi);
            if (!isConApWifi) {
                return;
            }

            Logger.log("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev lastLanDeviceId: " + lastLanDeviceId
                    + ", dev.getmCameraId(): " + dev.getmCameraId());
            // A camera other than the last one allows one more time zone sync.
            if (lastLanDeviceId != dev.getmCameraId()) {
                isRefreshing = false;
            }

            Logger.log("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev isSetLanDeviceLanAndTime: "
                    + isRefreshing);
            if (!isRefreshing) {
                syncTimezoneAfterDelay(dev);
                isRefreshing = true;
            }

            final List<XmDevice> listDevices;
            Logger.log("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev 7: ");
            listDevices = new ArrayList<>();
            DeviceMonitor mDevMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
            List<XmDevice> llDevices = null;
            // Only a LocalDeviceMonitor keeps the LAN cache. With any other monitor llDevices
            // stays null, and the rows hold just the monitor's entries.
            if (mDevMonitor instanceof LocalDeviceMonitor) {
                LocalDeviceMonitor devBleMonitor = (LocalDeviceMonitor) mDevMonitor;
                String encryUserId = DeviceCacheUtil.getUserCacheKey("" + account.getmUserId());
                // Cached LAN devices of this user, stored under the encrypted user id
                Object cached = ObjectCache.read(encryUserId);
                if (cached != null) {
                    try {
                        // The cast only checks that the object is a List. Element types are not
                        // checked here.
                        llDevices = (List<XmDevice>) cached;
                    } catch (Exception e) {
                        llDevices = null;
                    }
                }
                if (llDevices == null || llDevices.isEmpty()) {
                    llDevices = new ArrayList<XmDevice>();
                } else {
                    // Walks backward so removals do not shift entries still to be checked, and
                    // every cached copy with the found camera's uuid is dropped. Example: cache
                    // [A, B], found B. The list becomes [A], then B is appended, and [A, B] is
                    // written back with B's new data.
                    for (int i = llDevices.size() - 1; i >= 0; i--) {
                        if (llDevices.get(i).getmUuid().equals(dev.getmUuid())) {
                            llDevices.remove(i);
                        }
                    }
                }
                listDevices.addAll(llDevices);
                // The Wi-Fi is checked again here, after the earlier early return, before the
                // found device is appended.
                if (isConnectedToApWifi()) {
                    listDevices.add(dev);
                }
                ObjectCache.write(listDevices, encryUserId);
                devBleMonitor.addLanDevice(dev);
            }

            Logger.log("serverCode", "xmOnLanSearchDevListener: getMonitorDevs");
            Logger.log("FragmentDeviceListV3", "onSearchedLanDev getMonitorDevs 3: ");
            List<MdXmDevice> mdXmDevices = mDevMonitor.getMonitorDevs();
            Logger.log("FragmentDeviceListV3", "onSearchedLanDev mdXmDevices.size(): " + mdXmDevices.size());
            Logger.print("onSearchedLanDev mdXmDevices.size(): " + mdXmDevices.size());
            Logger.log("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev mdXmDevices: "
                    + new DeviceInfoFormatter().format(mdXmDevices));
            // Rows are rebuilt: first the monitor's devices with the found camera's id, then each
            // other cached camera as an offline MdXmDevice. Example: cache [A], found B. The rows
            // are [B from the monitor, A offline, empty row].
            lanSearchDevices = new ArrayList<>();
            for (MdXmDevice mdDev : mdXmDevices) {
                if (mdDev.getDevInfo().getmCameraId() == dev.getmCameraId()) {
                    DeviceListItem deviceListItem = new DeviceListItem(mdDev);
                    lanSearchDevices.add(deviceListItem);
                }
            }
            if (llDevices != null) {
                Logger.log("FragmentDeviceListV3", "onSearchedLanDev listDevices.size(): " + llDevices.size());
                Logger.print("onSearchedLanDev listDevices.size(): " + llDevices.size());
                for (XmDevice listDev : llDevices) {
                    MdXmDevice mdDev = new MdXmDevice(listDev, false, "", "", 0, false);
                    DeviceListItem deviceListItem = new DeviceListItem(mdDev);
                    lanSearchDevices.add(deviceListItem);
                }
            }
            // Trailing empty item closes a non-empty list
            if (lanSearchDevices != null && !lanSearchDevices.isEmpty()) {
                lanSearchDevices.add(new DeviceListItem(null));
            }

            // Posted to the handler, so the adapter is replaced and the lamp mode requested on the
            // handler's thread, not on the search callback's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.log("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 2");
                    adapter.replaceItems(lanSearchDevices);
                    loadLedControlMode(dev);
                }
            });

            // Offered once per camera: showApSettingDialog stores the camera id, so later results
            // for the same camera skip it. The 1.5 s delay lets the new rows appear first.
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

    /**
     * Started by startTimer with 4 * 500 = 2000 ms. Each tick compares the camera and server 4G
     * maps under both locks, marks each uuid whose IMSI or CGSN differs, then offers the next
     * unshown card dialog. cardChangeTickCount counts ticks: counts 0 to 15 are incremented, and
     * the tick that finds 16 stops the timer but still runs its body once, 17 ticks in all.
     */
    LoopTimer card4GChangeTimer = new LoopTimer(false, "DeviceList4GCardChangeTimer") {
        @Override
        public void doInTask() {
            Logger.print("4GCardChangeTimer  doInTask");
            if (cardChangeTickCount > 15) {
                card4GChangeTimer.stop();
            } else {
                cardChangeTickCount++;
            }
            if (deviceParamMap != null && cachedParams != null) {
                Logger.print("4GCardInfo doInTask m4GDevInfoFromIPC: " + new DeviceInfoFormatter().format(deviceParamMap));
                Logger.print("4GCardInfo doInTask m4GDevInfoFromServer: " + new DeviceInfoFormatter().format(cachedParams));
                synchronized (deviceParamMap) {
                synchronized (cachedParams) {
                for (String key : deviceParamMap.keySet()) {
                    for (String keyServer : cachedParams.keySet()) {
                        if (key.equals(keyServer)) {
                            // The SIM card differs between the camera and the server
                            if ((!deviceParamMap.get(key).getImsi().equals
                                    (cachedParams.get(keyServer).getImsi())
                                    ||
                                    !deviceParamMap.get(key).getCgsn().equals
                                            (cachedParams.get(keyServer).getCgsn()))
                                            && cardChangedFlags.get(key) == null) {
                                // A uuid already in cardChangedFlags, shown or pending, is not put
                                // again, so each changed card is reported once until
                                // remove4GChangeCache clears it. false means pending, and
                                // show4GCardChangedDialog sets it to true.
                                Logger.print("put uuid :" + key);
                                cardChangedFlags.putIfAbsent(key, false);
                            }
                        }
                    }
                }
                }
                }
                // Called on every tick even when nothing new was marked, so a pending entry whose
                // dialog has not run yet is offered again.
                showNext4GCardChangedDialog();
            }
        }
    };
    /**
     * Maps a uuid to whether its changed-card dialog was shown. It is a ConcurrentHashMap because
     * the timer thread writes it while the UI thread sets flags.
     */
    private Map<String, Boolean> cardChangedFlags = new ConcurrentHashMap<>();
    private int cardChangeTickCount = 0;
    /**
     * Country code of the last add-device run. It is set from the selected country just before
     * startAddDevice.
     */
    public static String countryCode = "";
    /**
     * Set to true once the user pulls to refresh twice within 10 s; not cleared in this class.
     */
    public static boolean isDebugMode = false;
    /**
     * Static, so every instance in the process shares it. Once true, neither the scroll listener
     * nor showGuideIfNeeded tries the guide again.
     */
    static boolean guideShown;

    /**
     * Removes the changed-card mark for uuid, so a later timer tick can mark and report it again.
     * cameraId is not used.
     */
    final void remove4GChangeCache(int cameraId, String uuid) {
        if (cardChangedFlags.get(uuid) != null) {
            Logger.info("FragmentDeviceListV3", "remove4gChangeCache:" + uuid);
            cardChangedFlags.remove(uuid);
        }
    }

    /**
     * Copies each monitor device into its row, replacing the row's device object. A full redraw is
     * posted for every device that has a row, so n matched devices post n redraws.
     */
    private void refresh4GOnlineStatus() {
        Logger.info("FragmentDeviceListV3", "fresh4GOnlineStatus====begin==========");
        List<MdXmDevice> mDevs = monitor.getDevices();
        for (MdXmDevice mdXmDevice : mDevs) {
            DeviceListItem temp = adapter.findItemByCameraId(mdXmDevice.getDevInfo().getmCameraId());
            Logger.info("FragmentDeviceListV3", "mdXmDevice .online==============" + mdXmDevice.isOnline());
            if (temp == null) {
                continue; // no row: a low-power device, or one whose row went before the monitor's next refresh
            }
            temp.device = mdXmDevice;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * 刷新云检测列表的数据
     */
    private void updateAllCloudItems() {
        // The check and the posting; the runnable runs later on the UI
        // thread and reads cloudResults at that time.
        Logger.log("FragmentDeviceListV3", "freshCloudQureyMsg() freshCloudQureyMsg: " + (cloudResults == null ? "null" : ("size = " + cloudResults.size())));
        if (cloudResults == null || cloudResults.isEmpty()) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lock keeps a worker merge from changing cloudResults during this loop on the
                // UI thread.
                synchronized (mcsLock) {
                for (int cameraId : cloudResults.keySet()) {
                    DeviceListItem item = adapter.findItemByCameraId(cameraId);
                    Logger.debug("freshCloudQureyMsg() cameraId: " + cameraId + ", item: " + item);
                    if (item != null) {
                        Logger.debug("freshCloudQureyMsg() cameraId: " + cameraId);
                        item.setCloudResult(cloudResults.get(cameraId));
                    }
                }
                }
                Logger.debug("freshCloudQureyMsg() mAdapterDeviceList.notifyDataSetChanged() 8");
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts an update of one row from cloudResults. It returns before posting when the map is null
     * or empty, and on the UI thread a camera without a row is skipped.
     */
    private void updateCloudItem(final int cameraId) {
        Logger.info("FragmentDeviceListV3", "freshCloudQureyMsg(int) mCloudResultMap: " + (cloudResults == null ? "null" : ("size = " + cloudResults.size())));
        if (cloudResults == null || cloudResults.isEmpty()) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceListItem item = adapter.findItemByCameraId(cameraId);
                Logger.debug("freshCloudQureyMsg(int) cameraId: " + cameraId + ", item: " + item);
                if (item != null) {
                    // cameraId 所在的项的内容更新
                    Logger.debug("freshCloudQureyMsg(int) mCloudResultMap.get(cameraId): " + cloudResults.get(cameraId));
                    item.setCloudResult(cloudResults.get(cameraId));
                    int position = adapter.indexOfItem(item);
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * 忽略 cameraId 的固件版本 updateVersion
     */
    private void saveIgnoredUpgradeVersion(int cameraId, String updateVersion) {
        // Stored per camera. hasUpgradeFromLocal compares the device's offered version with this
        // value, so the upgrade prompt stays off until a different version is offered.
        activity.putPrefString("ignore_upgrade_version_" + cameraId, updateVersion);
    }

    /**
     * 忽略该设备当前的固件版本
     */
    private void ignoreUpgradeVersion(MdXmDevice device) {
        // Saves getmHaveVersion, the same value hasUpgradeFromLocal later compares against.
        saveIgnoredUpgradeVersion(device.getDevInfo().getmCameraId(), device.getmHaveVersion());
    }

    /**
     * 刷新所有设备的云状态
     */
    private void refreshCloudStateAll() {
        // Starts the per-device queries on a worker thread, then posts a redraw from cloudResults
        // at once. Each query's result reaches the list later through HANDLER_RESEND_REFRESH.
        Logger.log("FragmentDeviceListV3", "freshCloudState: 0");
        // 刷新所有设备的云状态
        refreshAllCloudStates();
        // UI更新
        updateAllCloudItems();
    }

    /**
     * 刷新 cameraId 设备的云状态
     */
    private void refreshCloudStateForCamera(int cameraId, boolean stopSearch) {
        // Same order for one camera: the query starts first, and the row update from cloudResults
        // is posted without waiting for it.
        Logger.log("FragmentDeviceListV3", "freshCloudState: 3");
        // 刷新单个设备的云状态
        refreshSingleCloudState(cameraId, stopSearch);
        // UI更新
        updateCloudItem(cameraId);
    }

    /**
     * 设置IPC灯光参数
     */
    final void setIpcLedParams(final int cameraId, XmLampControl xmLampControl, final int v) {
        // On success the row's lamp mode becomes v and the list is redrawn; on failure only a
        // toast shows. Both paths dismiss loading by casting to V2MainActivity, so the host
        // activity must be that class.
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(xmLampControl, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                BindLogger.showToast(getActivity(), R.string.set_fail);
                ((V2MainActivity) getActivity()).dismissLoading();
            }

            @Override
            public void onSuc() {
                ((V2MainActivity) getActivity()).dismissLoading();
                DeviceListItem item = adapter.findItemByCameraId(cameraId);
                if (item == null) {
                    return;
                }
                item.mLedCtrlMode = v;
                BindLogger.showToast(getActivity(), R.string.set_suc);
                handler.sendEmptyMessage(DeviceListHandler.HANDLER_NOTIFY_REFRESHSIM);
            }
        });
    }

    /**
     * 刷新所有设备的云状态
     */
    private void refreshCloudStateOnce(final boolean stopSearch) {
        Logger.log("FragmentDeviceListV3", "freshCloudState: 2");
        refreshCloudStateAll();
    }

    /**
     * Clears the stored notification request time once notifications are enabled, so the prompt
     * can run again if they are turned off later. The application argument is not used.
     */
    private void clearNotificationPermissionRequest(Application application) {
        if (activity == null) {
            return;
        }
        activity.removePref("sp_notification_permission_request");
    }

    /**
     * Records when notification permission was asked. A stored value above 0 stops
     * checkNotificationPermission from asking again.
     */
    private void saveNotificationPermissionTime(Application application, long j) {
        if (activity == null) {
            return;
        }
        activity.putPrefLong("sp_notification_permission_request", j);
    }

    /**
     * 刷新所有设备的云状态
     */
    private void refreshAllCloudStates() {
        refreshAllCloudStatesLoop(false);
    }

    /**
     * 同步时区
     */
    private void syncTimezoneAfterDelay(final XmDevice dev) {
        // Waits 4 s on a worker thread, then sends the camera the phone's time zone index within
        // XmTimezone.TimeZoneArrays. Both SDK outcomes are ignored, and exceptions are only
        // printed.
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                    int timeZoneType = DateFormatUtil.getTimezoneIndex(XmTimezone.TimeZoneArrays);
                    Logger.debug("timeZoneType:" + timeZoneType);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(timeZoneType);
                    xmSystem
                            .xmGetInfoManager(dev.getmCameraId())
                            .xmSetTimezoneType(new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                }

                                @Override
                                public void onSuc() {
                                }
                            }, xmTimezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新单个设备的云状态
     */
    private void refreshSingleCloudState(final int cameraId, final boolean stopSearch) {
        // Sets one row's cloud state on a worker thread. An offline or not-owned camera that is
        // not IoT uses the offline query: provider id not 0 gives 4, else 1, and an error gives 1.
        // Online owned IoT devices are left alone. For online owned cameras a firmware read error
        // gives 0 and failing firmware gives 1. Otherwise the order query gives 4 for a provider,
        // 3 for a stored order, 2 otherwise, and 3 on error.
        if (devices == null) {
            return;
        }
        Logger.debug("[FragmentDeviceListV3]freshCloudStateOLD stack=" + Logger.stackTrace());

        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                DeviceListItem item = adapter.findItemByCameraId(cameraId);
                if (item == null) {
                    return;
                }
                MdXmDevice device = item.device;
                if (!device.isOnline() || !device.getDevInfo().isOwner()) {
                    if (!device.getDevInfo().isIotDevice()) {
                        xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                            @Override
                            public void onSuc(XmCloudeOrderInfo xmResult) {
                                Logger.log("freshCloudState", "freshCloudStateOLD(int, boolean) uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(xmResult));
                                int cloudState;
                                // A third-party provider id gives state 4 even for an offline or
                                // shared camera.
                                if (xmResult.getCloud_provider_id() != 0) {
                                    cloudState = 4;
                                } else {
                                    cloudState = 1;
                                }
                                item.setCloudState(cloudState);
                                handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                            }

                            @Override
                            public void onErr(XmErrInfo error) {
                                Logger.log("freshCloudState", "freshCloudStateOLD(int, boolean) xmUpdateCloudInfoFromServerByOfflineDev onErr uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(error));
                                item.setCloudState(1);
                                handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                            }
                        });
                    }
                    return;
                }
                if (device.getDevInfo().isIotDevice()) {
                    return;
                }
                Logger.log("FragmentDeviceListV3", "freshCloudStateOLD(int, boolean) uuid: " + device.getDevInfo().getmUuid());
                // 1、查询固件版本
                xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCameraVersionParall(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        Logger.log("freshCloudState", "freshCloudStateOLD(int, boolean) onSuc uuid:" + device.getDevInfo().getmUuid() + ", info :" + version);
                        // Firmware that fails the pattern gets state 1 and no order query.
                        if (!FirmwareVersion.check(FirmwareVersion.pattern, version)) {
                            item.setCloudState(1);
                            handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                            return;
                        }
                        // 2、获取云订单
                        xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                            @Override
                            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                                int cloudState;
                                // Order state: a third-party provider gives 4, an order stored in
                                // SharedPreferences gives 3, and no order gives 2.
                                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                                    //展示三方云
                                    cloudState = 4;
                                } else if (StringUtils.hasValue(xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCloudOrderFromSp())) {
                                    cloudState = 3;
                                } else {
                                    cloudState = 2;
                                }
                                item.setCloudState(cloudState);
                                handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                            }

                            @Override
                            public void onErr(XmErrInfo j) {
                                Logger.debug(device.getDevInfo().getmCameraId() + "  xmGetCloudOrderIndo.onErr:" + j.errCode);
                                boolean sp = StringUtils.hasValue(xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCloudOrderFromSp());
                                if (!sp) {
                                    item.setCloudState(3);
                                    handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                                } else {
                                    item.setCloudState(3);
                                    handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo error) {
                        Logger.log("freshCloudState", "freshCloudStateOLD(int, boolean) onErr uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(error));
                        item.setCloudState(0);
                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                    }
                });

            }
        });
    }

    /**
     * 循环显示更换了4G卡的设备弹窗
     */
    private void showNext4GCardChangedDialog() {
        // Finds a uuid whose flag is still false and shows its dialog. The dialog's confirm calls
        // this again, so pending cards are shown one after another. ConcurrentHashMap key order is
        // not defined, so which pending card comes first is not fixed. An empty uuid means none is
        // pending.
        String uuid = "";
        for (String k : cardChangedFlags.keySet()) {
            Logger.debug("show4GCardChangedDialog key: " + k);
            if (!cardChangedFlags.get(k)) {
                uuid = k;
                break;

            }
        }
        Logger.debug("show4GCardChangedDialog uuid: " + uuid);
        if (uuid.equals("")) {
            return;
        }
        show4GCardChangedDialog(uuid);
    }

    /**
     * 刷新所有设备的云状态
     */
    private void refreshAllCloudStatesLoop(final boolean stopSearch) {
        // Same decision table as refreshSingleCloudState, for every device in devices that has a
        // row. Each SDK answer redraws the list through HANDLER_RESEND_REFRESH, so n cameras can
        // cause up to n redraws.
        if (devices == null) {
            return;
        }
        Logger.debug("[FragmentDeviceListV3]freshCloudState stack=" + Logger.stackTrace());
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < devices.size(); i++) {
                    MdXmDevice device = devices.get(i);
                    final int cameraId = device.getDevInfo().getmCameraId();
                    DeviceListItem item = adapter.findItemByCameraId(cameraId);
                    if (item == null) {
                        continue;
                    }

                    if (!device.isOnline() || !device.getDevInfo().isOwner()) {
                        if (!devices.get(i).getDevInfo().isIotDevice()) {
                            final int index = i;
                            xmSystem.xmGetInfoManager(devices.get(index).getDevInfo().getmCameraId()).xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                                @Override
                                public void onSuc(XmCloudeOrderInfo xmResult) {
                                    Logger.log("freshCloudState", "freshCloudStateOLD(boolean) xmUpdateCloudInfoFromServerByOfflineDev onSuc uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(xmResult));
                                    int cloudState;
                                    if (xmResult.getCloud_provider_id() != 0) {
                                        cloudState = 4;
                                    } else {
                                        cloudState = 1;
                                    }
                                    item.setCloudState(cloudState);
                                    handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                                }

                                @Override
                                public void onErr(XmErrInfo error) {
                                    Logger.log("freshCloudState", "freshCloudStateOLD(boolean) xmUpdateCloudInfoFromServerByOfflineDev onErr uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(error));
                                    item.setCloudState(1);
                                    handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                                }
                            });
                        }
                        continue;
                    }
                    if (devices.get(i).getDevInfo().isIotDevice()) {
                        continue;
                    }
                    Logger.log("FragmentDeviceListV3", "freshCloudStateOLD(boolean)  cameraId: " + cameraId);
                    final int index = i;
                    xmSystem.xmGetInfoManager(devices.get(index).getDevInfo().getmCameraId()).xmGetCameraVersionParall(new OnXmListener<String>() {
                        @Override
                        public void onSuc(String version) {
                            Logger.log("freshCloudState", "freshCloudStateOLD(boolean) onSuc uuid:" + device.getDevInfo().getmUuid() + ", info:" + version);
                            if (!FirmwareVersion.check(FirmwareVersion.pattern, version)) {
                                item.setCloudState(1);
                                handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                                return;
                            }
                            xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                                @Override
                                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                                    int cloudState;
                                    if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                                        //展示三方云
                                        cloudState = 4;
                                    } else if (StringUtils.hasValue(xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderFromSp())) {
                                        cloudState = 3;
                                    } else {
                                        cloudState = 2;
                                    }
                                    item.setCloudState(cloudState);
                                    handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                                }

                                @Override
                                public void onErr(XmErrInfo j) {
                                    Logger.debug(cameraId + "  xmGetCloudOrderIndo.onErr:" + j.errCode);
                                    boolean sp = StringUtils.hasValue(xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderFromSp());
                                    if (!sp) {
                                        item.setCloudState(3);
                                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                                    } else {
                                        item.setCloudState(3);
                                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onErr(XmErrInfo xmErr) {
                            Logger.log("freshCloudState", "freshCloudStateOLD(boolean) onErr uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(xmErr));
                            item.setCloudState(0);
                            handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void show4GCardChangedDialog(final String uuid) {
        // cameraId 0 means the uuid is no longer in devices, so nothing is shown.
        final int cameraId = findCameraIdByUuid(uuid);
        if (cameraId == 0) {
            return;
        }
        Logger.log("FragmentDeviceListV3", "xmFindDevice: 6");
        // xmFindDevice must return the camera here; its name fills the message's format argument.
        XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
        final String devName = String.format(AppContextHolder.getInstance().getApplication().getResources().getString(R.string.ipc_4g_card_changed_cannot_continue_to_use), xmDevice.getmName());
        // The card check's timer thread has no looper: the dialog is built on the UI thread too.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final PwInfoDialog dialog = new PwInfoDialog(activity);
                dialog.setTitle(R.string.dialog_title);
                dialog.setContent(devName);
                dialog.hideCancelButton();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOkText(R.string.confirm, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showNext4GCardChangedDialog();
                    }
                });
                // The flag is set before show, so the timer's next call to
                // showNext4GCardChangedDialog does not pick the same card again.
                cardChangedFlags.put(uuid, true);
                dialog.show();
            }
        });
    }

    /**
     * Counts the request and runs FwParamsTask for the camera on a worker thread.
     */
    final void scheduleCameraRefresh(int cameraId) {
        pendingRefreshCount++;
        ThreadUtils.run(new FwParamsTask(this, cameraId));
    }

    /**
     * 显示云存储或增值服务弹窗
     */
    private void showCloudAndValueAddDialog() {
        // Shows at most one cloud or upgrade dialog. A camera chosen by findPriorityCameraId wins.
        // Otherwise a per-user throttle applies, and the first owned online camera whose cloud or
        // upgrade result has result code 0 and style 1 is chosen. resultType 1 shows the cloud
        // dialog, 2 the upgrade dialog, and 0 nothing.
        Logger.debug("showCloudAndValueaddDialog mCloudResultMap: " + cloudResults);
        if (cloudResults != null && !cloudResults.isEmpty()) {
            Logger.debug("showCloudAndValueaddDialog mDevs: " + devices);
            if (devices == null || devices.isEmpty()) {
                return;
            }
            int PRIORITY_INT_SHOW_CLOUD_ITEM = findPriorityCameraId();
            int resultType = 0;
            XmCloudResult result = null;
            // findPriorityCameraId only returns a camera whose cloud part has priority 1, so the
            // cloud part is present and this path gives resultType 1.
            if (PRIORITY_INT_SHOW_CLOUD_ITEM != -1) {
                result = cloudResults.get(PRIORITY_INT_SHOW_CLOUD_ITEM);
                // 弹框显示升级信息
                if (result.getCloud() != null) {
                    resultType = 1;
                } else if (result.getUpdate() != null && result.getUpdate().getResult_code() == 0) {
                    resultType = 2;
                }
            } else {
                long currentTime = System.currentTimeMillis();
                // Both the last show time and the interval are stored per user id, with the id
                // formatted into the key by %d.
                long lastShowDialogTime = PrefsHelper.getLong(
                        AppContextHolder.getInstance().getApplication().getApplicationContext(),
                        String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d",
                                account.getmUserId()));
                long showDialogInterval = PrefsHelper.getLong(
                        AppContextHolder.getInstance().getApplication().getApplicationContext(),
                        String.format(Locale.getDefault(), "SP_KEY_SHOW_DIALOG_INTERVAL-%d",
                                account.getmUserId()));

                Logger.debug("filterRefreshCloudAndValueAddedDevices currentTime: " + currentTime);
                Logger.debug("filterRefreshCloudAndValueAddedDevices lastShowDialogTime: " + lastShowDialogTime);
                long diffTime = currentTime - lastShowDialogTime;
                Logger.debug("filterRefreshCloudAndValueAddedDevices (currentTime - lastShowDialogTime): " + diffTime);
                // The interval is stored in minutes. Example: interval 60 gives 3,600,000 ms, so a
                // dialog shown 30 minutes ago (1,800,000 ms) returns here.
                long intervalTime = showDialogInterval * 60000L;
                Logger.debug("filterRefreshCloudAndValueAddedDevices delay: " + (intervalTime));
                if (diffTime <= intervalTime) {
                    return;
                }
                synchronized (mcsLock) {
                // break search leaves both loops once a dialog is found. The plain break leaves
                // only the device loop when an online camera has no style 1 result, and the next
                // camera is tried. PRIORITY_INT_SHOW_CLOUD_ITEM may then hold a camera while
                // resultType is still 0, and nothing is shown.
                search:
                for (int cameraId : cloudResults.keySet()) {
                    result = cloudResults.get(cameraId);
                    Logger.debug("showCloudAndValueaddDialog result: " + result);
                    if (result == null) {
                        continue;
                    }
                    Logger.log("FragmentDeviceListV3", "xmFindDevice: 2");
                    if (xmSystem.xmFindDevice(cameraId) != null) {
                        Logger.log("FragmentDeviceListV3", "xmFindDevice: 3");
                        if (xmSystem.xmFindDevice(cameraId).getmOwnerType() == 0) {
                            Logger.debug("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog mDevs.size(): " + devices.size());
                            for (MdXmDevice device : devices) {
                                if (device.getDevInfo().getmCameraId() == cameraId) {
                                    Logger.debug("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog device.isOnline(): " + device.isOnline());
                                    if (device.isOnline()) {
                                        PRIORITY_INT_SHOW_CLOUD_ITEM = cameraId;
                                        // The cloud part is preferred; the update part is only
                                        // checked when the cloud part does not qualify.
                                        if (result.getCloud() != null && result.getCloud().getResult_code() == 0 && result.getCloud().getStyle() == 1) {
                                            resultType = 1;
                                            break search;
                                        } else if (result.getUpdate() != null && result.getUpdate().getResult_code() == 0 && result.getUpdate().getStyle() == 1) {
                                            resultType = 2;
                                            break search;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                }
            }

            Logger.info("FragmentDeviceListV3", "showCloudAndValueaddDialog flag:" + resultType);
            switch (resultType) {
                case 1:
                    // 弹窗显示云检测结果
                    showCloudResultDialog(PRIORITY_INT_SHOW_CLOUD_ITEM, result);
                    break;
                case 2:
                    showUpdateDialog(PRIORITY_INT_SHOW_CLOUD_ITEM, result);
                    break;
                default:
                    break;
            }
        }
    }

    private PwInfoDialog cloudInfoDialog;
    private PwInfoDialog passwordDialog;
    private PwImageDialog cloudImageDialog;
    private long lastLedFreshTime = 0L;

    /**
     * Carries a device and its firmware texts from sendDeviceMessage to showUpgradeDialog through
     * a HANDLER_ShowUpgrade message.
     */
    private class DeviceMessage {
        MdXmDevice device;
        String firmwareDesc;
        String firmwareName;
    }

    /**
     * Only for a device that has a row and the lamp feature. A LAN manager connection is set
     * first, and the lamp parameters are requested only after it succeeds, through
     * LedParamsCallback.
     */
    private void loadLedControlMode(final XmDevice device) {
        final DeviceListItem item = adapter.findItemByCameraId(device.getmCameraId());
        if (item == null) {
            return;
        }
        //检测是否支持灯控
        Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 9");
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, device.getmCameraId())) {
            final OnXmListener ledParamsCallback = new LedParamsCallback(this,device,item);
            //设置连接管理，成功以后请求获取灯控参数
            XmMgrBaseConnect connect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
            xmSystem.xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(device.getmCameraId()).xmGetIPCledCommomparas(ledParamsCallback);
                }

                @Override
                public void onErr(XmErrInfo error) {
                    BindLogger.showToast(FragmentDeviceListV3.this.getActivity(), R.string.communication_failed);
                }
            });
        }

    }

    /**
     * Shows a camera's cloud result as an image dialog when the cloud part has a style-1 image
     * URL, else as a text dialog. A null result returns; getCloud() must not be null.
     */
    private void showCloudResultDialog(final int cameraId, XmCloudResult xmCloudResult) {
        Logger.info("showCloudDialog XmCloudResult: " + xmCloudResult);
        if (xmCloudResult == null) {
            return;
        }

        final XmCloudInformation cloudInformation = xmCloudResult.getCloud();
        String cloudImageUrl = cloudInformation.getStyle_1_image();
        Logger.debug("FragmentDeviceListV3", "showCloudDialog url: " + cloudImageUrl);

        if (!TextUtils.isEmpty(cloudImageUrl)) {
            // Cached as <cache dir>/CloudImage/<last URL segment>. Example: ".../img/a.png" maps
            // to CloudImage/a.png, so two URLs ending in the same file name share one cache file.
            String fileName = StoragePaths.getCacheDir() + File.separator + "CloudImage" + File.separator
                    + cloudImageUrl.substring(cloudImageUrl.lastIndexOf(File.separator) + 1);
            Logger.debug("FragmentDeviceListV3", "showCloudDialog fileName: " + fileName);
            Logger.info("showCloudDialog fileName: " + fileName);
            File file = new File(fileName);
            Logger.debug("FragmentDeviceListV3", "showCloudDialog file.exists(): " + file.exists());
            Logger.info("showCloudDialog file.exists(): " + file.exists());
            // A cached image is shown at once on the UI thread. Otherwise it is downloaded first,
            // and CloudDownloadCallback takes over.
            if (file.exists()) {
                activity.runOnUiThread(new ShowCloudDialogTask(this,fileName, xmCloudResult, cameraId));
            } else {
                ImageDownloader.download(cloudImageUrl, fileName,new CloudDownloadCallback(this, xmCloudResult, cameraId, fileName));
            }
        } else {
            // Confirm marks the result as seen and opens the purchase page (isrefresh true).
            // Cancel only marks it as seen.
            showCloudInfoDialog(cloudInformation, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            updateCloudInfo(cameraId, false, true);
                        }
                    },
                    new DialogCancelListener() {
                        @Override
                        public void onCancel() {
                            updateCloudInfo(cameraId, false, false);
                        }
                    }
            );
        }
    }


/**
 * Reads the lamp mode on a ThreadUtils thread for each online, not-shared device that has a row
 * and the lamp feature. Value index 1 of the lamp parameters becomes the row's mLedCtrlMode. Each
 * failure redraws and retries after 1 s on workHandler while retryCount-- > 0: 3, 2 and 1 pass and
 * 0 stops, so 4 tries in all.
 */
private void freshLedCtrlMode() {
    Logger.debug("FragmentDeviceListV3", "freshLedCtrlMode " + Logger.currentMethodName());
    this.lastLedFreshTime = System.currentTimeMillis();
    ThreadUtils.post(new Runnable() {
        public void run() {
            if (devices != null) {
                handler.sendEmptyMessage(DeviceListHandler.HANDLER_NOTIFY_REFRESHSIM);
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).isOnline() && !devices.get(i).getDevInfo().isShared()) {
                        final int cameraId = devices.get(i).getDevInfo().getmCameraId();
                        final DeviceListItem item = adapter.findItemByCameraId(cameraId);
                        if (item != null) {
                            Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 8");
                            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, cameraId)) {
                                final OnXmListener<XmLampControl> callback = new OnXmListener<XmLampControl>() {
                                    int retryCount = 3;
                                    // The callback keeps a field pointing at itself, so the retry
                                    // Runnable passes the same listener and its retry count
                                    // carries over between tries.
                                    OnXmListener<XmLampControl> callback = this;

                                    @Override
                                    public void onSuc(XmLampControl bean) {
                                        Logger.debug("FragmentDeviceListV3", "xmGetIPCledCommomparas mLedCtrlMode:" + bean.getValue(1));
                                        item.mLedCtrlMode = bean.getValue(1);
                                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_NOTIFY_REFRESHSIM);
                                    }

                                    @Override
                                    public void onErr(XmErrInfo error) {
                                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_NOTIFY_REFRESHSIM);
                                        if (retryCount-- > 0) {
                                            workHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(callback);
                                                }
                                            }, 1000);
                                        }
                                    }
                                };
                                Logger.debug("FragmentDeviceListV3", "freshLedCtrlMode 4");
                                xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(callback);
                            }
                        }
                    }
                }
            }
        }
    });
}

    /**
     * Shows the image dialog 100 ms later on the handler, reusing one PwImageDialog. It then saves
     * the cloud information, so the throttle and priority treat it as shown.
     */
    final void showCloudImageDialog(final String path, final XmCloudInformation cloudInformation,final ConfirmListener okListener,final DialogCancelListener cancelListener) {
        Logger.debug("FragmentDeviceListV3", "showCloudInformationDialog:");

        //显示开启弹窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cloudImageDialog == null) {
                    cloudImageDialog = new PwImageDialog(activity);
                }
                cloudImageDialog.setImagePath(path);
                cloudImageDialog.setOkListener(okListener);
                cloudImageDialog.setCancelListener(cancelListener);
                cloudImageDialog.show();
                saveCloudInformation(cloudInformation);
            }
        }, 100);
    }

    /**
     * Collects the 4G cameras and joins their uuids with commas, for example "u1,u2".
     * mergeCloud4GDeviceParams splits that string again, and the device list goes to the server
     * loader.
     */
    private void get4gCardInfo2() {
        if (devices == null || devices.isEmpty()) {
            return;
        }

        List<MdXmDevice> list = new ArrayList<MdXmDevice>();
        List<String> uuids = new ArrayList<>();
        Logger.info("get4gCardInfo() mDevs.size(): " + devices.size());
        for (MdXmDevice device : devices) {
            Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 10");
            Logger.info("get4gCardInfo() device.uuid: "
                    + device.getDevInfo().getmUuid()
                    + ", device.cameraId: "+ device.getDevInfo().getmCameraId());
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, device.getDevInfo().getmCameraId())) {
                uuids.add(device.getDevInfo().getmUuid());
                list.add(device);
            }
        }

        String strUuid = "";
        for (int i = 0; i < uuids.size(); i++) {
            strUuid += uuids.get(i);
            if (i != uuids.size()-1) {
                strUuid += ",";
            }
        }

        Logger.info("get4gCardInfo() devices.size(): " + list.size());
        load4gParams(strUuid, list);
    }

    /**
     * Text version of the cloud dialog, shown 100 ms later on the handler. One PwInfoDialog is
     * reused, and its listeners are replaced on each call.
     */
    final void showCloudInfoDialog(final XmCloudInformation cloudInformation,final ConfirmListener okListener,final DialogCancelListener cancelListener) {
        Logger.debug("FragmentDeviceListV3", "showCloudInformationDialog:");
        //显示开启弹窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cloudInfoDialog == null) {
                    cloudInfoDialog = new PwInfoDialog(activity);
                }
                cloudInfoDialog.setTitle(R.string.dialog_title);
                cloudInfoDialog.setContent(cloudInformation.getStyle_1_msg());
                cloudInfoDialog.setOkText(R.string.confirm,okListener);
                cloudInfoDialog.setCancelText(R.string.cancel,cancelListener);
                cloudInfoDialog.show();
                saveCloudInformation(cloudInformation);
            }
        }, 100);
    }

    /**
     * Loads the server's 4G parameters on a worker thread and merges only the listed uuids into
     * cachedParams.
     */
    private void load4gParams(final String uuids, final List<MdXmDevice> devices) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Xm4GDeviceParam> map = Cloud4GParamLoader.load(activity, devices);
                if (cachedParams == null) {
                    cachedParams = new HashMap<>();
                }
                mergeCloud4GDeviceParams(cachedParams, map, uuids);
            }
        });
    }

    /**
     * 解除绑定提示对话框
     */
    final void showUnbindDialog(final int cameraId) {
        // Owner type 1 is a share: the text and the action then remove this user's share instead
        // of unbinding. The device is looked up again at confirm, and one gone by then does
        // nothing. monitor.getDevice must return the device on the first lookup.
        int res = R.string.continue_to_unbind_the_camera;
        if (monitor.getDevice(cameraId).getDevInfo().getmOwnerType() == 1) {
            res = R.string.present_camera_will_be_relieve_share;
        }

        unbindDialog = activity.showInfoDialog(R.string.dialog_title, res, null, null, new ConfirmListener() {
            @Override
            public void onConfirm() {
                Logger.info("==mDeviceUnbindDialog== ");
                final MdXmDevice device = monitor.getDevice(cameraId);
                if (device == null) {
                    return;
                }
                if (device.getDevInfo().getmOwnerType() == 1) {
                    netTaskRemoveShareUser(cameraId, account.getmUserId());
                } else {
                    Logger.debug("serverCode", "DeviceUnBind: 2");
                    deviceUnBind(device.getDevInfo());
                }
            }
        }, null);
        unbindDialog.show();
    }

    /**
     * On a worker thread, reads each 4G camera's card parameters from the camera, retrying a null
     * answer once after 2 s. Found values go into deviceParamMap. Then every entry whose uuid
     * still maps to a row is copied into it, and the list is redrawn.
     */
    private void get4gCardInfoFromIPC2() {
        if (devices == null || devices.isEmpty()) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Logger.info("get4gCardInfoFromIPC() mDevs.size(): " + devices.size());
                for (int i = 0; i < devices.size(); i++) {
                    final int cameraId=devices.get(i).getDevInfo().getmCameraId();
                    Logger.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 11");
                    Logger.info("get4gCardInfoFromIPC() device.uuid: "
                            + devices.get(i).getDevInfo().getmUuid()
                            + ", device.cameraId: "+cameraId);
                    if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera,cameraId)) {
                        Xm4GDeviceParam param = xmSystem.xmGetInfoManager(cameraId)
                                .XmGet4gDeviceParams(xmSystem.xmGetCurAccount().getmUserId());
                        if (param == null) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            param = xmSystem.xmGetInfoManager(cameraId)
                                    .XmGet4gDeviceParams(xmSystem.xmGetCurAccount().getmUserId());
                        }
                        if (param != null) {
                            Logger.debug("is4GEnable", "param!=null:"+param.getCgsn()
                                    +","+param.getImsi());

                            synchronized (deviceParamMap) {
                                Logger.info("get4gCardInfoFromIPC() m4GDevInfoFromIPC.put device.uuid:"
                                        +devices.get(i).getDevInfo().getmUuid()
                                        +", device.camera:"+devices.get(i).getDevInfo().getmCameraId()
                                        +", param.imsi:"+param.getImsi()+", param.cgsn"+param.getCgsn());
                                deviceParamMap.put(devices.get(i).getDevInfo().getmUuid(), param);
                            }
                        } else {
                            Logger.debug("is4GEnable", "param==null");
                        }
                    }
                }

                synchronized (deviceParamMap) {
                    Set<String> uuids = deviceParamMap.keySet();
                    for (String uuid : uuids) {
                        int cameraId = findCameraIdByUuid(uuid);
                        if (cameraId == 0) continue;
                        final DeviceListItem item = adapter.findItemByCameraId(cameraId);
                        if (item != null) {
                            item.setFourGParams(deviceParamMap.get(uuid));
                        }
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("mAdapterDeviceList.notifyDataSetChanged() 2");
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * what 100 is a known firmware update with name and notes: go to settings, keep playing, or
     * stop the camera and ignore this version. what 101 is a generic upgrade tip whose last button
     * stops the camera without ignoring the version. Play resumes through onClickDevToPlay with
     * step 2, which skips the upgrade check.
     */
    private void showUpgradeDialog (final DeviceMessage message,int what){
        passwordDialog = new PwInfoDialog(activity);
        if (what == 100) {
            passwordDialog.hideCancelButton();
            passwordDialog.setTitleText(message.firmwareName).setContent(message.firmwareDesc);
            passwordDialog.setOkText(R.string.goto_upgrade, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    openDeviceSettingForUpgrade(message.device);
                }
            });
            passwordDialog.addButtonRes(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDevToPlay(message.device, 2);
                }
            });
            passwordDialog.addButtonRes(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                    monitor.stopCamera(message.device.getDevInfo().getmCameraId());
                    ignoreUpgradeVersion(message.device);
                }
            });

        } else if (what == 101) {
            passwordDialog.hideCancelButton();
            passwordDialog.setContent(R.string.upgrade_ipc_tip);
            passwordDialog.setOkText(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    openDeviceSettingForUpgrade(message.device);
                }
            });
            passwordDialog.addButtonRes(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDevToPlay(message.device, 2);
                }
            });

            passwordDialog.addButtonRes(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                    monitor.stopCamera(message.device.getDevInfo().getmCameraId());
                }
            });
        }
        passwordDialog.show();
    }

    /**
     * Turns the user's cached LAN devices into rows, each marked offline. Returns an empty list
     * when there is no cache.
     */
    private List<DeviceListItem> loadCachedDevices(){
        List<DeviceListItem> measuredDevices = new ArrayList<>();
        List<XmDevice> rawDevices = null;
        Object o = ObjectCache.read(DeviceCacheUtil.getUserCacheKey("" + account.getmUserId()));
        if(o!=null) {
            try {
                // A cached object that is not a List throws here and leaves rawDevices null, which
                // gives an empty result.
                rawDevices = (List<XmDevice>) o;
            } catch (Exception e) {
                rawDevices = null;
            }
        }
        if(rawDevices!=null){
            for(XmDevice xmDevice:rawDevices){
                MdXmDevice dev = new MdXmDevice(xmDevice,false,"","",0,false);//默认离线状态
                DeviceListItem deviceListItem = new DeviceListItem(dev);
                measuredDevices.add(deviceListItem);
            }
        }
        return measuredDevices;
    }

    /**
     * Confirm connects to the camera over the LAN and sends a 10 s HANDLER_TimeOut message that
     * both outcomes cancel. Success opens DeviceApSettingActivity for the camera. The camera id is
     * stored so the LAN search does not offer this dialog again for it.
     */
    private void showApSettingDialog(final XmDevice device) {
        if (apSettingDialog == null) {
            apSettingDialog = new PwInfoDialog(activity);
        }
        apSettingDialog.setTitle(R.string.dialog_title);
        apSettingDialog.setContent(R.string.you_has_not_set_ap_psw);
        apSettingDialog.setCancelText(R.string.cancel, null);
        apSettingDialog.setOkText(R.string.app_setting, new ConfirmListener() {
            @Override
            public void onConfirm() {
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                activity.showLoading();
                // 连接超时消息
                handler.sendEmptyMessageDelayed(DeviceListHandler.HANDLER_TimeOut, 10000);
                xmSystem.xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo error) {
                        handler.removeMessages(DeviceListHandler.HANDLER_TimeOut);
                        activity.hideLoading();
                        BindLogger.showToast(FragmentDeviceListV3.this.getActivity(), R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        handler.removeMessages(DeviceListHandler.HANDLER_TimeOut);
                        activity.hideLoading();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("FragmentDeviceListV3", "isLocalLogin:" + isLocalLogin);
                                Intent intent = new Intent(activity, DeviceApSettingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("device_camera_id", device.getmCameraId());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        });
        apSettingDialog.show();
        apSettingCameraId = device.getmCameraId();
    }

    /**
     * Queries cloud info from the server. A provider id of 0 or less shows the offline tip, as
     * does an error. Otherwise DevCloudActivity opens with request 102, whose return refreshes
     * every cloud state.
     */
    final void openCloudActivity(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                activity.hideLoading();
                if (xmCloudeOrderInfo.getCloud_provider_id() <= 0) {//云未开通
                    BindLogger.showTip(activity, R.string.camera_is_not_online);
                } else {
                    Intent it = new Intent(getActivity(), DevCloudActivity.class);
                    it.putExtra("device_camera_id", cameraId);
                    startActivityForResult(it, 102);//跳去设置云界面
                    ActivityTransition.open(getActivity());
                }
            }

            @Override
            public void onErr(XmErrInfo error) {
                activity.hideLoading();
                BindLogger.showTip(activity, R.string.camera_is_not_online);
            }
        });
    }

    /**
     * 刷新adapter的数据
     */
    private void refreshAdapterData(){
        // Shows the cached LAN devices. A non-empty list gets a trailing empty row; an empty list
        // gets none.
        List<DeviceListItem> holders = loadCachedDevices();
        if(holders!=null && !holders.isEmpty()) {
            holders.add(new DeviceListItem(null));//最后一行显示空白位
        }
        Logger.debug("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 3");
        adapter.replaceItems(holders);
    }
    private static final String TAG = "FragmentDeviceListV3";
    private PwInfoDialog serverChangeDialog;
    private PwInfoDialog cellularDialog;
    private PwInfoDialog noNetDialog;
    private PwInfoDialog reLoginDialog;
    private PwInfoDialog wifiReminderDialog;
    int purchaseCameraId;
    private long lastRefreshTime = 0L;

    /**
     * Returns the first camera id in cloudResults with an owned (owner type 0), online device
     * whose cloud part has priority 1, or -1. HashMap key order decides which of several cameras
     * wins. cloudResults must be non-null.
     */
    private int findPriorityCameraId() {
        synchronized (mcsLock) {
        for (int cameraId : cloudResults.keySet()) {
            XmCloudResult result = cloudResults.get(cameraId);
            Logger.d("showCloudAndValueaddDialog getForcePop result: " + result);
            if (result == null) continue;
            Logger.i(TAG, "xmFindDevice: 2");
            if (xmSystem.xmFindDevice(cameraId) == null)
                continue;
            Logger.i(TAG, "xmFindDevice: 3");
            if (xmSystem.xmFindDevice(cameraId).getmOwnerType() != 0)
                continue;
            Logger.d("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog getForcePop mDevs.size(): " + devices.size());

            for (MdXmDevice device : devices) {
                if (device.getDevInfo().getmCameraId() == cameraId) {
                    Logger.d("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog getForcePop device.isOnline(): " + device.isOnline());
                    if (device.isOnline()) {
                        if (result.getCloud() != null && result.getCloud().getPriority() == 1) {

                            return cameraId;
                        }
                        break;
                    }
                }
            }
        }
        }
        return -1;
    }

    /**
     * Returns 0 when the activity is gone or nothing was stored. The application argument is not
     * used.
     */
    private long getNotificationRequestTime(Application application) {
        BaseActivity baseActivity = activity;
        if (baseActivity == null) {
            return 0L;
        }
        return baseActivity.getLongPreference("sp_notification_permission_request");
    }

    /**
     * Confirm sets NeedReLogin and saves the country code that ServerRegistry maps from the
     * device's server code. It then connects to that device's server. Cancel does nothing.
     */
    private void showServerChangeDialog(final MdXmDevice device) {
        Logger.i("deviceListFra", "showServerChangeDialog switchServer");
        serverChangeDialog = new PwInfoDialog(activity);
        serverChangeDialog.setContent(R.string.if_you_want_to_play_the_camera_you_need_to_relogin);
        serverChangeDialog.setOkText(R.string.login_again, new ConfirmListener() {
            @Override
            public void onConfirm() {

                SharedPreferences getSharedPreferences = activity.getSharedPreferences("SHAREDPERENCES_NAME", 0);
                SharedPreferences.Editor sharedata = getSharedPreferences.edit();
                sharedata.putBoolean("NeedReLogin", true);
                sharedata.commit();

                String countryCode = ServerRegistry.getInstance().getCountryCode(device.getDevInfo().getmServerCode());
                Logger.d("sysRelocate, getCountryCodeByServerCode countryCode: " + countryCode);
                ServerCodeStore.saveCountryCode(countryCode);

                Logger.i(TAG, "set LoginActivity.NeedReLogin:true");
                relocateDeviceServer(device);
            }
        });
        serverChangeDialog.setCancelText(R.string.cancel,new DialogCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        serverChangeDialog.show();
    }

    /**
     * On a worker thread, fills the server parameters when missing (merging them into
     * cachedParams) and reads the camera's when missing and the camera is online. An offline
     * camera whose two known cards differ stops with the offline toast. Otherwise the purchase
     * page opens in 4G mode with the camera's IMSI and CGSN, or empty strings when unknown.
     */
    final void openCloudPurchase4g(final MdXmDevice device) {

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                activity.showLoading();

                XmDevice mDev = device.getDevInfo();

                Xm4GDeviceParam cachedParam = cachedParams.get(mDev.getmUuid());
                Xm4GDeviceParam deviceParam = deviceParamMap.get(mDev.getmUuid());

                if (cachedParam == null) {
                    List<MdXmDevice> list = new ArrayList<>();
                    list.add(device);
                    Map<String, Xm4GDeviceParam> xm4GDeviceParamMap = Cloud4GParamLoader.loadParams(activity, list);

                    cachedParam = xm4GDeviceParamMap.get(mDev.getmUuid());
                    if (cachedParam != null) {
                        mergeCloud4GDeviceParams(cachedParams, xm4GDeviceParamMap, mDev.getmUuid());
                    }
                }

                if (deviceParam == null && device.isOnline()) {
                    deviceParam = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId())
                            .XmGet4gDeviceParams(xmSystem.xmGetCurAccount().getmUserId());
                }

                // Example: server IMSI "A", camera IMSI "B", camera offline: stopped here. The
                // same pair with the camera online goes on to the purchase page.
                if (cachedParam != null && deviceParam != null && (!cachedParam.getImsi().equals(deviceParam.getImsi())
                        || !cachedParam.getCgsn().equals(deviceParam.getCgsn())) && !device.isOnline()) {
                    BindLogger.showToast(activity, R.string.offline);
                    activity.hideLoading();
                    return;
                }

                if (deviceParam == null) {
                    deviceParam = new Xm4GDeviceParam();
                    deviceParam.setImsi("");
                    deviceParam.setCgsn("");
                }
                activity.hideLoading();

                Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
                intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
                intent.putExtra("sp_key_cloud_sign", 0);
                intent.putExtra("Mall_4G", true);
                intent.putExtra("IMSI", deviceParam.getImsi());
                intent.putExtra("CGSN", deviceParam.getCgsn());
                intent.putExtra("OnLine", device.isOnline());
                activity.startActivity(intent);
                activity.applyEnterAnimation();
            }
        });
    }

    /**
     * Confirm plays through onClickDevToPlay with step 1, which skips the mobile data check.
     */
    private void showCellularResumeDialog(final MdXmDevice device) {
        cellularDialog = new PwInfoDialog(activity);
        cellularDialog.setContent(R.string.the_cellular_network_whether_to_continue_to_play);
        cellularDialog.setOkText(R.string.resume_play, new ConfirmListener() {
            @Override
            public void onConfirm() {
                if (device != null) {
                    onClickDevToPlay(device, 1);
                }
            }
        });
        cellularDialog.show();
    }

    /**
     * Starts the bind flow without a next step. On return only
     * toResultCode(RESULT_BIND_MANUAL_NEXT) is called, and its value is not used.
     */
    final void startBindDevice() {
        RequestBindBase requestBindBase = new RequestBindBase(0, 1);
        requestBindBase.setNeedNext(false);

        BindNavigator.startBind((BaseActivity) getActivity(), requestBindBase, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                BindNavigator.toResultCode(ResultCodes.RESULT_BIND_MANUAL_NEXT);
            }
        });
    }

    /**
     * Wait after the add-device page returns before the monitor refreshes and lamps reload.
     */
    private static final long DEVICE_MONITOR_REFRESH_DELAY = 1000L;


    private void showNoNetDialog() {
        noNetDialog = new PwInfoDialog(activity);
        noNetDialog.setContent(R.string.your_phone_have_no_net);
        noNetDialog.hideCancelButton();
        noNetDialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                if (noNetDialog.isShowing()) {
                    noNetDialog.dismiss();
                }
            }
        });
        noNetDialog.show();
    }

    /**
     * start add device
     */
    private void startAddDevice() {
        // Clears the app's pending add-device state first, so a denied permission also drops it.
        // On return from the add flow, the monitor refreshes and lamps reload 1 s later. Result
        // codes 101 and 1 also refresh the 4G data (at most once per 5 s) and the 4G online state
        // at once.
        app.setAddDevicePending(false);
        app.setAddDeviceCode(null);
        if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            BindLogger.showToast(getActivity(), R.string.you_do_not_have_this_permission);
            return;
        }
        BindNavigator.startAddDevice(activity, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, final int resultCode, Intent data) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (monitor != null) {
                            Logger.i(TAG, "onReceive mMonitor.refresh(): 6");
                            monitor.refresh();
                        }
                        freshLedCtrlMode();
                    }
                }, DEVICE_MONITOR_REFRESH_DELAY);
                if (resultCode == 101
                        || resultCode == 1) {
                    refreshWithThrottle();
                    refreshDeviceState();
                }

            }
        });
    }

    /**
     * Off the camera AP Wi-Fi the add page opens at once. On it the user is reminded first, and
     * the page opens on confirm.
     */
    private void showApWifiReminderDialog() {
        if (!isConnectedToApWifi()) {
            openAddDevicePage();
            return;
        }
        wifiReminderDialog = activity.buildInfoDialog(R.string.reminder, R.string.do_not_connect_wifi_to_the_camera, null, null,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openAddDevicePage();
                    }
                }, null);
        wifiReminderDialog.show();
    }

    /**
     * Shows loading and reads the camera version; CloudOrderFeatureCallback handles the answer.
     */
    final void checkCameraVersion(int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new CloudOrderFeatureCallback(this, cameraId));
    }

    /**
     * Not shown in local login. One dialog is kept and only shown when not already showing, so
     * repeated timeouts do not stack dialogs. Confirm sets NeedReLogin, clears the saved country
     * code, logs out of both services and goes to login. Exceptions from show are swallowed.
     */
    private void showReLoginDialog() {
        Logger.d("showReLoginDialog the_mgr_connect_out_of_time isLocalLogin: " + isLocalLogin);
        if (isLocalLogin) {
            return;
        }
        if (reLoginDialog == null) {
            reLoginDialog = new PwInfoDialog(activity);
            reLoginDialog.setContent(R.string.the_mgr_connect_out_of_time);
            reLoginDialog.hideCancelButton();
            reLoginDialog.setOkText(R.string.login_again, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    SharedPreferences getSharedPreferences = getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0);
                    SharedPreferences.Editor sharedata = getSharedPreferences.edit();
                    sharedata.putBoolean("NeedReLogin", true);
                    sharedata.commit();
                    ServerCodeStore.saveCountryCode("");
                    xmSystem.xmLogout();
                    xmSystem.xmIotLogout();
                    activity.goToLogin();
                    activity.showLoading();
                }
            });
            reLoginDialog.setCancelable(false);
        }
        if (!reLoginDialog.isShowing()) {
            try {
                reLoginDialog.show();
            } catch (Exception e) {
            }
        }
    }

    final void openDevCloud(int cameraId) {
        Intent intent = new Intent(getActivity(), DevCloudActivity.class);
        intent.putExtra("device_camera_id", cameraId);
        startActivityForResult(intent, 102);
        ActivityTransition.applyTransition(getActivity());
    }

    /**
     * Skipped in local login. A new dialog is built only when none is showing, so repeated
     * failures do not stack. Confirm retries the monitor, and the dialog cannot be cancelled.
     */
    private void showRefreshFailedDialog() {
        if (isLocalLogin) {
            return;
        }
        Logger.i(TAG, "showRefreshFailedDialog refreshFailedDialog: " + refreshFailedDialog);
        Dialog dialog = refreshFailedDialog;
        if (dialog == null || !dialog.isShowing()) {
            Logger.i(TAG, "showRefreshFailedDialog: 3");
            refreshFailedDialog = new PwInfoDialog(activity);
            refreshFailedDialog.setContent(R.string.refresh_failed_try_again);
            refreshFailedDialog.hideCancelButton();
            refreshFailedDialog.setOkText(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    monitor.retry();
                }
            });
            refreshFailedDialog.setCancelable(false);
            refreshFailedDialog.show();
        }
    }

    /**
     * Opens the purchase page with request 101 and remembers the camera in purchaseCameraId.
     */
    final void openCloudPurchase(int cameraId, XmCloudInformation information) {
        Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("sp_key_cloud_sign", information.getURL_set());
        startActivityForResult(intent, 101);
        purchaseCameraId = cameraId;
        ActivityTransition.applyTransition(getActivity());
    }

    /**
     * Dims the window to 0.7 before showing. The dismiss listener set in showServerTipPopup
     * restores 1.0. Does nothing until that popup exists.
     */
    final void togglePopupWindow() {
        PopupWindow window = popupWindow;
        if (window != null) {
            if (window.isShowing()) {
                popupWindow.dismiss();
            } else {
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.alpha = 0.7F;
                activity.getWindow().setAttributes(attributes);
                popupWindow.showAtLocation(viewHolder.rootView, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * cloudResults must hold the camera with the update part (isUpdate) or the cloud part. That
     * part's URL_set value goes into the intent.
     */
    private void openCloudStorageMall(int cameraId, boolean isUpdate) {
        Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        if (isUpdate) {
            intent.putExtra("sp_key_cloud_sign", cloudResults.get(Integer.valueOf(cameraId)).getUpdate().getURL_set());
        } else {
            intent.putExtra("sp_key_cloud_sign", cloudResults.get(Integer.valueOf(cameraId)).getCloud().getURL_set());
        }
        intent.putExtra("echoshow", isUpdate);
        startActivity(intent);
    }

    /**
     * Without the configured SDK identifier, the binding page opens at once. Otherwise a dialog
     * shows the masked account name, can copy it to the clipboard, and opens the binding page on
     * OK. One dialog is reused, with its texts and listeners set again on each call.
     */
    private void showCopyAccountDialog(final int cameraId) {
        String appPrefix = IntentResolver.getConfigString(getActivity(), "PW_CONFIG_SDK_IDENTIFIER_STRING");
        Logger.i(TAG, "AppTypePrefix:" + appPrefix);
        if (TextUtils.isEmpty(appPrefix)) {
            openSkillBinding(cameraId);
        } else {
            final String accountName = AccountMasker.mask(xmSystem.xmGetCurAccount().getmUsername());
            if (copyTextDialog == null) {
                copyTextDialog = new CopyTextDialog(getActivity(), accountName);
            }
            copyTextDialog.setTitleText(R.string.dialog_title);
            copyTextDialog.setContentText(R.string.if_you_are_binding_skills);
            copyTextDialog.setCopyText(accountName);
            copyTextDialog.setCopyClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", accountName));
                    BindLogger.showMessage(getActivity(), R.string.you_have_copied_the_account);

                }
            });
            copyTextDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSkillBinding(cameraId);
                    copyTextDialog.dismiss();
                }
            });

            copyTextDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyTextDialog.dismiss();
                }
            });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    copyTextDialog.show();
                }
            });
        }
    }

    /**
     * Request 105. Its results (unbind, or reload of the local list) are handled in
     * onActivityResult.
     */
    final void openDeviceSetting(final MdXmDevice device) {
        Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", device.getDevInfo().getmCameraId());
        intent.putExtras(bundle);
        self.startActivityForResult(intent, 105);
        ActivityTransition.applyTransition(getActivity());
    }

    /**
     * arg1 carries the selector that showUpgradeDialog reads as what. checkUpgrade passes 100 or
     * 101 in the cameraId parameter, not a camera id.
     */
    private void sendDeviceMessage(MdXmDevice device, int cameraId, String firmwareName, String firmwareDesc) {
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.device = device;
        deviceMessage.firmwareName = firmwareName;
        deviceMessage.firmwareDesc = firmwareDesc;
        Message msg = handler.obtainMessage(DeviceListHandler.HANDLER_ShowUpgrade);
        msg.obj = deviceMessage;
        msg.arg1 = cameraId;
        handler.sendMessage(msg);
    }

    /**
     * Opens settings in upgrade mode, with the whole device serialized into the bundle.
     */
    private void openDeviceSettingForUpgrade(final MdXmDevice device) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", device.getDevInfo().getmCameraId());
        bundle.putBoolean("INTENT_FROM_UPGRADE", true);
        bundle.putSerializable("DEVICE_INFO", device);
        intent.putExtras(bundle);
        startActivity(intent);
        ActivityTransition.applyTransition(getActivity());
    }

    /**
     * EncryptionPromptListener handles OK. Cancel marks the update part as seen (style 4) without
     * opening the mall.
     */
    private void showUpdateDialog(final int cameraId, XmCloudResult cloudResult) {
        showCloudInfoDialog(cloudResult.getUpdate(), new EncryptionPromptListener(this, cameraId), new DialogCancelListener() {
            @Override
            public void onCancel() {
                updateCloudInfo(cameraId, true, false);
            }
        });
    }

    /**
     * A device without a schedule gets an empty get-only schedule for its camera. The editor's
     * result is not used.
     */
    final void openSchedule(MdXmDevice mDev) {
        XmSchedule schedule = mDev.getDevInfo().getSchedule();
        if (schedule == null) {
            schedule = new XmSchedule();
            schedule.setCameraId(mDev.getDevInfo().getmCameraId());
            schedule.setOnlyGet(1);
            schedule.setItems(new ArrayList<>());
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("schedule", schedule);
        BindNavigator.openScheduleEditor(activity, bundle, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }
        });
    }

    private void sortCloudItems(List<ListItem> allItems) {
        Collections.sort(allItems, new CloudItemComparator());
    }

    /**
     * IoT type 1 opens lamp settings, type 3 the other IoT settings, type 2 nothing. Both pages
     * return a new name, which is copied into the device and redrawn, and a delete result code,
     * which removes the row through adapterListener. Non-IoT devices open the play screen.
     */
    private void openDevicePlayOrIot(final MdXmDevice device) {
        if (device.getDevInfo().isIotDevice()) {
            final IotRequest iotRequest = new IotRequest();
            iotRequest.cameraId = device.getDevInfo().getmCameraId();
            iotRequest.deviceName = device.getDevInfo().getmName();
            iotRequest.uuid = device.getDevInfo().getmUuid();
            final int iotType = device.getDevInfo().getmIotType();
            if (iotType == 1) {
                BindNavigator.openIotLampSettings(activity, iotRequest, new BaseActivity.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (data != null) {
                            IotResult iotResult = new IotResult();
                            iotResult.loadFromBundle(data.getExtras());

                            if (iotResult.deviceName != null) {
                                device.getDevInfo().setmName(iotResult.deviceName);
                                handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                            }
                        }
                        if (resultCode == BindNavigator.toResultCode(ResultCodes.RESULT_LAMP_DELETE)) {
                            adapterListener.onDeviceRemoved(iotRequest.cameraId);
                        }
                    }
                });
            } else if (iotType == 2) {

            } else if (iotType == 3) {
                BindNavigator.openIotSettings(activity, iotRequest, new BaseActivity.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (data != null) {
                            IotResult iotResult = new IotResult();
                            iotResult.loadFromBundle(data.getExtras());

                            if (iotResult.deviceName != null) {
                                device.getDevInfo().setmName(iotResult.deviceName);
                                handler.sendEmptyMessage(DeviceListHandler.HANDLER_RESEND_REFRESH);
                            }
                        }
                        if (resultCode == BindNavigator.toResultCode(ResultCodes.RESULT_LAMP_DELETE)) {
                            adapterListener.onDeviceRemoved(iotRequest.cameraId);
                        }
                    }
                });
            }
        } else {
            Intent intent2 = new Intent(getActivity(), V2DevicePlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", device.getDevInfo().getmCameraId());
            intent2.putExtras(bundle);
            getActivity().startActivity(intent2);
            ActivityTransition.applyTransition(getActivity());
        }
    }

    /**
     * Off the camera AP Wi-Fi the cached devices are shown. On it a LAN search starts and
     * lanSearchListener receives the results. isLanSearching is set before the call and cleared
     * only on error or by a result.
     */
    final void startLanSearch() {
        Logger.i(TAG, "onToDevSetting startSearchDevInLan: ");
        Logger.i(TAG, "===startSearchDevInLan===");
        if (!isConnectedToApWifi()) {
            Logger.i(TAG, "===startSearchDevInLan=== err2");
            Logger.i(TAG, "onToDevSetting showLocalCacheDevices 2: ");
            refreshAdapterData();
        } else {
            isLanSearching = true;
            Logger.i(TAG, "onToDevSetting xmBeginSearchDevInLan 1: ");
            binderManager.xmBeginSearchDevInLan(getActivity(), new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo err) {
                    Logger.i(TAG, "===startSearchDevInLan=== XmErrInfo:" + err.errCode);
                    isLanSearching = false;
                    Logger.i(TAG, "onToDevSetting showLocalCacheDevices 3: ");
                }

                @Override
                public void onSuc() {
                    Logger.i(TAG, "===startSearchDevInLan=== onSuc");
                    isLanSearching = true;
                }
            });
        }
    }

    /**
     * Three fixed camera ids open ShowUnionPicActivity, marked as coming from GotoUnionActivity;
     * every other camera opens GotoUnionActivity.
     */
    final void openUnionActivity(final MdXmDevice device) {
        Intent intent = null;
        if (device.getDevInfo().getmCameraId() == 533725
                || device.getDevInfo().getmCameraId() == 535391
                || device.getDevInfo().getmCameraId() ==  535394
                ) {
            intent = new Intent(getActivity().getApplicationContext(), ShowUnionPicActivity.class);
            intent.putExtra("FromID", (GotoUnionActivity.class.getName()));
        } else {
            intent = new Intent(getActivity().getApplicationContext(), GotoUnionActivity.class);
        }
        intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
        startActivity(intent);
        activity.applyEnterAnimation();

    }
    /**
     * Makes the read and the write of the notification request time one step, so two calls cannot
     * both pass the check.
     */
    private final Object lock = new Object();
    /**
     * Registered in registerReceivers and unregistered in unregisterListeners.
     */
    private NetworkChangeReceiver deviceReceiver = new NetworkChangeReceiver();

    /**
     * Activation data keyed by camera id; buildItemList attaches it to rows.
     */
    Map<Integer, XmPreloadingActivation> preloadingActivations = new HashMap<>();

    /**
     * Cameras whose cloud purchase check ran; onDestroy stops the check for each. Ids are appended
     * on every check, so one camera may appear more than once.
     */
    private List<Integer> cloudCheckIds = new ArrayList<>();

    /**
     * Lowers priority 1 to 0 on the given information. Then every cloudResults entry whose camera
     * is known is saved as JSON keyed by uuid under a per-user key, and now is recorded as the
     * last dialog time.
     */
    private void saveCloudInformation(XmCloudInformation xmCloudInformation) {
        if (xmCloudInformation.getPriority() == 1) {
            xmCloudInformation.setPriority(0);
        }
        Map<String, XmCloudResult> map = new HashMap();
        synchronized (mcsLock) {
        for (Integer key : cloudResults.keySet()) {
            Logger.debug("FragmentDeviceListV3", "xmFindDevice: 112");
            if (xmSystem.xmFindDevice(key) != null) {
                map.put(xmSystem.xmFindDevice(key).getmUuid(), cloudResults.get(key));
            }
        }
        }
        DeviceInfoFormatter jFormat = new DeviceInfoFormatter();
        PrefsHelper.putString(
                AppContextHolder.getInstance().getContext(),
                "SP_KEY_QueryCloudInformation_Json" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId(),
                jFormat.toJson(map)
        );
        // Now becomes the last show time, so the next throttled check in
        // showCloudAndValueAddDialog waits a full interval.
        PrefsHelper.putLong(AppContextHolder.getInstance().getContext().getApplicationContext(), String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d",
                account.getmUserId()), System.currentTimeMillis());
    }

    /**
     * Opens the purchase page for the camera with echoshow set to true.
     */
    private void openCloudPurchase(int cameraId) {
        Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("echoshow", true);
        startActivity(intent);
    }

    /**
     * Syncs the camera's time over the LAN before playing. Each error retries with retryCount + 1
     * while it is below 5, so there are at most 6 tries (0 to 5). After the last failure loading
     * hides and nothing plays; success opens the player.
     */
    private void retrySyncLanTime(final MdXmDevice device, final int retryCount) {

        xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmSyncLanIPCTime(device.getDevInfo().getmIpcIp(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                Logger.print("playDevice onErr xmSyncLanIPCTime: " + err.toString());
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
                Logger.print("playDevice success on xmSyncLanIPCTime");
                openDevicePlayOrIot(device);
            }
        });
    }

    /**
     * Sets the cloud part's style to 4 and saves that camera's result under a per-user-and-uuid
     * key, then saves the whole map by uuid. cameraId 0, no results or no entry does nothing;
     * getCloud() must not be null.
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
        synchronized (mcsLock) {
        for (Integer key : cloudResults.keySet()) {
            Logger.debug("FragmentDeviceListV3", "xmFindDevice: 112");
            if (xmSystem.xmFindDevice(key) != null) {
                map.put(xmSystem.xmFindDevice(key).getmUuid(), cloudResults.get(key));
            }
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
        // A false return means the connect did not start, so loading hides at once. Errors go to
        // handleError; success does nothing here.
        activity.showLoading();
        Logger.info("sysRelocate, device server code: " + device.getDevInfo().getmServerCode());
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

    /**
     * Sorts the adapter's data in place and returns true.
     */
    private boolean sortAdapterItems() {
        sortCloudItems(adapter.getData());
        return true;
    }

    /**
     * Local login forces a monitor refresh and stops the spinner after 1.5 s. Remote login does
     * nothing while isFirstRun is set. Example: pull 1 raises the count to 1; 1 > 1 is false, so a
     * normal refresh runs. Pull 2, five seconds later, makes 2, so a forced refresh runs and the
     * count resets to 0. Each pull also refreshes cloud, 4G and lamp data, and the spinner stops
     * after 1 s.
     */
    private void setupPullRefresh() {
        viewHolder.refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.m_2() {
            @Override
            public void onRefresh() {
                Logger.debug("FragmentDeviceListV3", "onToDevSetting vRefreshLayout onRefresh: ");
                Logger.print("AAAAA V3DeviceListFragment->mDevicelistview->onRefresh");

                if (isLocalLogin) {
                    Logger.debug("FragmentDeviceListV3", "onToDevSetting onRefresh startSearchDevInLan 4: ");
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
                    Logger.print("onRefresh currentTime: " + currentTime);
                    Logger.print("onRefresh lastRefreshByABSTime: " + lastClickTime);
                    lastUpdateTime += 1;
                    Logger.print("onRefresh continuousRefreshCount: " + lastUpdateTime);
                    // Forced only when the previous pull was under 10 s ago and this is at least
                    // the second pull in a row.
                    if (currentTime - lastClickTime < 1000 * 10 && lastUpdateTime > 1) {
                        isDebugMode = true;
                        Logger.print("onRefresh forceRefresh");
                        lastClickTime = System.currentTimeMillis();
                        lastUpdateTime = 0;
                        monitor.forceRefresh();
                    }
                    else {
                        Logger.print("onRefresh not ForceRefresh");
                        lastUpdateTime = 1;
                        monitor.refresh();
                    }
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
                            Logger.print("startGetLowPowerDevice: 2");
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
        // Saves the server code and NeedReLogin before relocating. Success saves the code again on
        // the UI thread and finishes the activity with result 2; an error goes to handleError or a
        // toast. A false return means the request did not start.
        activity.showLoading();

        Logger.debug("Reloc in fragmentDeviceListV3", "===sysRelocate=======" + serverCode);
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
     * Copies the update into the first entry of devices with the same camera id, keeping that
     * object. With no match nothing is added.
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

    /**
     * The add button shows the AP Wi-Fi reminder in local login, else the country confirmation. A
     * double tap on the title shows the current SSID, or a failure toast when not connected.
     */
    private void setupClickListeners() {
        viewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLocalLogin) {
                    showApWifiReminderDialog();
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
                            Logger.print("[FragmentDeviceListV3]onDoubleTap() v2TvTitle toast ssid=[" + ssid + "]");
                            BindLogger.showToastText(getActivity(), ssid);
                        }
                        else {
                            BindLogger.showToastRes(getActivity(), R.string.communication_failed);
                        }
                        return true;
                    }
                };
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), simpleOnGestureListener);
        viewHolder.titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returns true so the title consumes every touch and the detector sees the whole
                // gesture.
                return true;
            }
        });
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered; that exception is ignored.
     */
    private void unregisterListeners() {
        xmSystem.unregisterOnMgrConnectChangeListener(mgrConnectStateListener);

        try {
            activity.unregisterReceiver(deviceReceiver);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Stops first, so a second call does not leave two timers running.
     */
    private void startTimer() {
        card4GChangeTimer.stop();
        Logger.debug("FragmentDeviceListV3", "XmTimer start 4: ");
        card4GChangeTimer.start(4 * 500L, true);
    }

    /**
     * Shows the share highlight once, only in remote login with network, with devices and an
     * adapter, and while the preference is unset. The target is the first device with share
     * permission whose row is measured and not a base station. Its share icon must lie inside the
     * list's measured bounds. Finishing the highlight saves the preference.
     */
    private void showGuideIfNeeded() {
        if (isLocalLogin || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        if (devices == null || devices.size() <= 0 || adapter == null) {
            return;
        }
        if (guideShown) return;

        guideShown = activity.getSpBoolean("sp_key_device_guide", false);
        if (guideShown) {
            return;
        }

        View ivShare = null;
        int targetIndex = -1;
        // Only a break leaves ivShare set. Any other pass ends by clearing it, so a shareable base
        // station or an unmeasured row is not used.
        for (int i = 0; i < devices.size(); i++) {
            MdXmDevice mdXmDevice = devices.get(i);
            if (xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share,
                    mdXmDevice.getDevInfo().getmCameraId())) {
                targetIndex = i;
                ivShare = adapter.getViewByPosition(targetIndex, R.id.dev_display_root);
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

        if (!hasOnlineNonIotDevice(devices)) return;

        ImageView iv = ivShare.findViewById(R.id.dev_share);
        if (iv == null) return;

        HighLightHelper highLightHelper = new HighLightHelper(getActivity());
        Rect location = highLightHelper.getLocationInView(viewHolder.alarmList, iv);

        int listW = viewHolder.alarmList.getMeasuredWidth();
        int listH = viewHolder.alarmList.getMeasuredHeight();
        Logger.infoTag("initGuide", "iv location="
                + location + ",listW=" + listW + ",listH=" + listH);

        // Rejects an icon at or past the list's top or left edge, one with zero size, or one past
        // its right or bottom edge, such as a row scrolled partly out of view.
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
            light.n(new HighLight.f_2() {
                @Override
                public void a() {
                    guideShown = true;
                    activity.putSpBoolean("sp_key_device_guide", true);
                }
            });

            // Split at half the list height: an icon in the upper half uses the "up" guide layout,
            // one in the lower half the "down" layout.
            if (location.top < listH / 2) {
                light.d(iv, R.layout.highlight_listshare_guide_up,
                        new HighLight.g_2() {
                            @Override
                            public void a(float x, float y, RectF rectF,
                                          HighLight.c_2 highLightOffset) {
                                highLightOffset.c = x;
                                highLightOffset.a = ScreenUtils.getRealHeight(activity) - y - rectF.height() / 2;
                                Logger.infoTag("FragmentDeviceListV3", "getScreenInfo height:" + ScreenUtils.getScreenInfo(activity).height);
                                Logger.info("PwLog: ", "FragmentDeviceListV3" + "getScreenInfo height:" + ScreenUtils.getScreenInfo(activity).height);
                                Logger.infoTag("FragmentDeviceListV3", "getRealHight height:" + ScreenUtils.getRealHeight(activity));
                                Logger.info("PwLog: ", "FragmentDeviceListV3" + "getRealHight height:" + ScreenUtils.getRealHeight(activity));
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

    /**
     * On a worker thread, asks StoreStateChecker about the device. An answer of 302 sets the
     * record storage location to mode 3; errors are ignored.
     */
    private void setStorageBothIfNeeded(final MdXmDevice device) {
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
                                    Logger.print("set device storage location to both");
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

    /**
     * True when any device is online and not IoT.
     */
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

    /**
     * Returns a new sorted list of rows, or an empty list when mDevs is null or empty. Low-power
     * devices get no row, and a stored preloading activation is attached by camera id.
     */
    private ArrayList<DeviceListItem> buildItemList(List<MdXmDevice> mDevs) {
        Logger.infoTag("subdevice", "initItemDatas");
        ArrayList<DeviceListItem> itemList = new ArrayList<>();
        if (mDevs == null || mDevs.isEmpty()) {
            Logger.print("FragmentDevicesListV3 fresh data from initItemDatas, mDevs is Empty!");
            return itemList;
        }

        Logger.debug("FragmentDeviceListV3", "initItemDatas before mDevs.size(): " + mDevs.size());

        DeviceInfoFormatter jFormat = new DeviceInfoFormatter();
        Logger.print("serverCode initItemDatas_mDevs: " + jFormat.toJson(mDevs));

        for (MdXmDevice dev : mDevs) {
            Logger.debug("initItemDatas", "initItemDatas device: " + jFormat.toJson(dev));
            if (dev.getDevInfo().isLowPowerDevice()) {
                continue;
            }
            DeviceListItem item = new DeviceListItem(dev);
            XmPreloadingActivation activation = preloadingActivations.get(dev.getDevInfo().getmCameraId());
            if (activation != null) item.setActivation(activation);

            itemList.add(item);
        }

        Collections.sort(itemList, new CloudItemComparator());
        Logger.debug("FragmentDeviceListV3", "initItemDatas after mDevs.size(): " + mDevs.size());
        return itemList;
    }

    /**
     * Counts rows with cloudState 4 or more and saves the count for the user.
     */
    private void updateCloudDeviceCount() {
        int uid = xmSystem.xmGetCurAccount().getmUserId();
        int cloudDeviceCount = 0;
        for (ListItem item : adapter.getData()) {
            if (!(item instanceof DeviceListItem)) continue;
            DeviceListItem dli = (DeviceListItem)item;
            if (dli.cloudState >= 4) {
                cloudDeviceCount++;
            }
        }

        CloudDeviceCounter.saveCount(activity, uid, cloudDeviceCount);
        Logger.info("updateUserCloudDeviceCount user=[" + uid + "], count=[" + cloudDeviceCount + "].");
    }

    /**
     * True when the device offers a version that differs from the one the user ignored. Example:
     * offered "V2" and ignored "V2" gives false. Offered "V2" with nothing ignored yet gives true.
     * No offered version gives false.
     */
    private boolean hasUpgradeFromLocal(MdXmDevice dev) {
        int cameraId = dev.getDevInfo().getmCameraId();
        String oriHaveVersion = dev.getmHaveVersion();
        String ignoreKey = "ignore_upgrade_version_" + cameraId;
        String lastIgnoreVersion = activity.getSpString(ignoreKey, "");
        Logger.print("checkHaveDeviceUpgradeFromLocal() dev:" + cameraId
                + ",HaveVersion:" + oriHaveVersion + ",lastIgnoreVersion:" + lastIgnoreVersion);
        if (oriHaveVersion == null) return false;

        return !oriHaveVersion.equals(lastIgnoreVersion);
    }

    /**
     * Returns 0 when devices is null or holds no such uuid; callers treat 0 as not found.
     */
    private int findCameraIdByUuid(String uuid) {
        if (devices == null) return 0;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevInfo().getmUuid().equals(uuid)) {
                return devices.get(i).getDevInfo().getmCameraId();
            }
        }
        return 0;
    }

    /**
     * Records the camera so onDestroy stops its purchase check. xmFindDevice must return the
     * camera.
     */
    private void addCloudCheckId(int cameraId) {
        cloudCheckIds.add(cameraId);
        Logger.debug("FragmentDeviceListV3", "xmFindDevice: 5");
        xmSystem.xmFindDevice(cameraId).getmOwnerType();
    }


    /**
     * Compares the picked country's server with the current login server. A different server asks
     * for a new login. The same server saves the code, sets countryCode and starts the add flow.
     */
    private void checkServerCodeAndBind( final String serverCode) {
        activity.showLoading();
        String selectedCountryCode = CountryCodeUtil.getServerCode(serverCode);
        Logger.infoFormat("compare servercode, current login servercode: %s, selected country server code: %s",
                xmSystem.xmGetServerCode(), selectedCountryCode);
        if (!selectedCountryCode.equals(xmSystem.xmGetServerCode())) {
            Logger.info("selected country servercode not equals to current servercode, ===showMustReLoginDialog=======");
            CountryHelper.getInstance().init(activity);
            showReloginDialog(CountryHelper.getInstance().getServerName(serverCode));
        }
        else {
            Logger.info("selected country servercode equals to current servercode, go bind");
            ServerCodeStore.save(serverCode);
            countryCode = serverCode;
            startAddDevice();
        }
        activity.hideLoading();
    }
    private PwInfoDialog changeCountryDialog;

    private boolean isReloginToIoTServer = false;

    /**
     * True when the BindHelper's Wi-Fi SSID starts with the fixed AP prefix checked here; an empty
     * or null SSID gives false.
     */
    private boolean isConnectedToApWifi() {
        Logger.info("[FragmentDeviceListV3]checkIsConApWifi() called"
                + ", stack=[" + CallStack.get() + "].");
        //wifi名字
        String ssid = cameraMgrDialog.getWifiSsid();
        Logger.info("[FragmentDeviceListV3]checkIsConApWifi() ssid=[" + ssid + "].");
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (ssid.startsWith("IPC365")) {
            return true;
        }
        return false;
    }

    /**
     * Builds the server-difference popup with a transparent background. togglePopupWindow shows
     * and hides it, and dismissing restores the window alpha.
     */
    private void showServerTipPopup() {
        Logger.print("v2DeviceListFrag", "initServerTipPop switchServer");
        View pview = LayoutInflater.from(activity).inflate(R.layout.result_popupwindow_layout, null);
        TextView tv = pview.findViewById(R.id.tv_result);
        tv.setGravity(Gravity.CENTER);
        tv.setText(R.string.server_differenet_tip);
        popupWindow = new PopupWindow(pview, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        // ----设置popupWindow相关的属性设置
        popupWindow.setFocusable(true); // 设置点击事件有效
        popupWindow.setOutsideTouchable(true); // 设置外部点击事件有效
        popupWindow.update();
        // ------让popupWindow有一个背景
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * 启动检查通知开关和开关申请时间
     */
    private void checkNotificationPermission() {
        // Asks for notifications at most once until they are enabled: enabling clears the stored
        // time, and a stored time above 0 stops later calls. The time is checked again and written
        // under lock before asking. On Android 13 and above, a granted permission (0) returns, a
        // rationale case shows the settings dialog, and otherwise the system request runs with
        // code 1. Below 13 the dialog is shown.
        boolean enabled = NotificationUtil.isEnabled(activity);
        Logger.info("FragmentDeviceListV3:[Push]checkNotificationPermission enabled=" + enabled);

        Application application = activity.getApplication();
        if (enabled) {
            // 清除请求通知权限相关时间记录
            clearNotificationPermissionRequest(application);
            return;
        }

        long time = getNotificationRequestTime(application);
        if (time > 0) {
            Logger.info("FragmentDeviceListV3:[Push]checkNotificationPermission requested on="
                    + TimeFormatter.format(time));
            return;
        }

        synchronized (lock) {
            time = getNotificationRequestTime(application);
            if (time > 0) {
                return;
            }
            saveNotificationPermissionTime(application, System.currentTimeMillis());
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                PwInfoDialog pwInfoDialog = new PwInfoDialog(activity);
                pwInfoDialog.setContent(R.string.notification_permission_content);
                pwInfoDialog.setOkText(R.string.goto_set, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Logger.info("FragmentDeviceListV3:[Push]checkNotificationPermission dialog confirm.");
                        AppSettings.openNotificationSettings(activity);
                    }
                });
                pwInfoDialog.setCancelText(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        Logger.info("FragmentDeviceListV3:[Push]checkNotificationPermission dialog cancel.");
                    }
                });
                pwInfoDialog.show();
            }
        };

        if (Build.VERSION.SDK_INT >= 33) {
            String permission = Manifest.permission.POST_NOTIFICATIONS;
            int permissionCode = ContextCompat.checkSelfPermission(activity, permission);
            Logger.info("FragmentDeviceListV3:[Push]checkNotificationPermission 13 permission=" + permissionCode);
            if (permissionCode == 0) {
                return;
            }
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            Logger.info("FragmentDeviceListV3:[Push]checkNotificationPermission shouldShow=" + shouldShow);
            if (shouldShow) {
                r.run();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            }
        } else {
            Logger.info("FragmentDeviceListV3:[Push]checkNotificationPermission below 13. show dialog.");
            // 让用户手动开启
            r.run();
        }
    }

    /**
     * Copies the alarm state into the first entry of devices with the same camera id.
     */
    private void updateDeviceAlarmState(MdXmDevice data) {
        if (devices == null) {
            return;
        }
        for (MdXmDevice target : devices) {
            if (target.getDevInfo().getmCameraId()
                    == data.getDevInfo().getmCameraId()) {
                target.setmAlarmState(data.getmAlarmState());
                break;
            }
        }
    }

    /**
     * 隐藏loading
     */
    final void hideLoading() {
        activity.dismissLoading();
    }

    /**
     * Skipped without an account, or for local and demo accounts. Otherwise NativeAdLoader loads
     * into the ad container for the user id.
     */
    private void loadNativeAd3() {
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            Logger.info("[FragmentDeviceListV3]loadNativeAd() cancel, accout is null.");
            return;
        }
        if (account.isLocal() || account.isDemo()) {
            Logger.info("[FragmentDeviceListV3]loadNativeAd()"
                    + " cancel, account is local or demo"
                    + ", account=[" + account + "].");
            return;
        }
        int userId = account.getmUserId();
        Logger.info("[FragmentDeviceListV3]loadNativeAd()"
                + " called"
                + ", userId=[" + userId + "].");
        checkHelper = new NativeAdLoader(3);
        checkHelper.load(activity,
                viewHolder.adContainerParent,
                viewHolder.adContainer,
                userId);
    }

    /**
     * Shows the current country. Confirm starts the add flow when that country's server code
     * matches the login server, else asks for a new login. The cancel button opens the country
     * picker, and result 101 passes the picked code to checkServerCodeAndBind. Back closes the
     * dialog.
     */
    private void showChangeCountryDialog2() {
        Logger.print("FragmentDeviceListV3", "showChangeCountryDialog() called");
        changeCountryDialog = new PwInfoDialog(getActivity());
        changeCountryDialog.hideTitle();
        View contentView2 = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        TextView contentTv = contentView2.findViewById(R.id.tv_content);
        final String currentCode = CountryCodeUtil.getCountryCode();
        CountryHelper.getInstance().init(activity);
        String countryName = CountryHelper.getInstance().getCountryName(currentCode);
        String content = AppContextHolder.getInstance().getContext().getResources().getString(R.string.bind_device_in_this_country);
        contentTv.setText(content + countryName);
        changeCountryDialog.setContentView2(contentView2);
        changeCountryDialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                String xmGetServerCode = xmSystem.xmGetServerCode();
                // 切换国家,切换服务器;
                if (ServerRegistry.get().getServerCode(currentCode).equals(xmGetServerCode)) {
                    countryCode = currentCode;
                    startAddDevice();
                } else {
                    showReloginDialog(CountryHelper.getInstance().getCountryName(currentCode));
                }

            }
        });
        changeCountryDialog.setCancelTextSize(15);
        changeCountryDialog.setCancelText(R.string.iot_change_region, new DialogCancelListener() {
            @Override
            public void onCancel() {
                CountryPickerParams countryPickerParams = new CountryPickerParams(false);
                BindNavigator.openForResult(activity, countryPickerParams, new BaseActivity.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int request, int resultCode, Intent data) {
                        if (resultCode == 101) {
                            String countryCode = data.getStringExtra("countryCode");
                            checkServerCodeAndBind(countryCode);
                        }
                    }
                });
            }
        });
        changeCountryDialog.setOkTextSize(15);
        changeCountryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && changeCountryDialog.isShowing()) {
                    changeCountryDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeCountryDialog.show();
            }
        });
    }


    /**
     * On a new thread: sets an empty push token for the user, logs out of both services, and opens
     * the login page.
     */
    private void logoutAccount() {
        activity.showLoading();
        new Thread(new Runnable() {

            @Override
            public void run() {
                XmAccount account = xmSystem.xmGetCurAccount();
                if (account != null) {
                    String username = account.getmUsername();
                    XmParamPushToken xmParamPushToken = new XmParamPushToken(username, account.getmTokenType(), "");
                    xmSystem.XmSetPushToken(xmParamPushToken);
                }
                xmSystem.xmLogout();
                xmSystem.xmIotLogout();
                activity.toLoginPage();
            }
        }).start();
    }


    /**
     * Deletes the camera's snapshot, time zone preference, stored brightness, info manager,
     * database rows and play records. ManualModeBrightness is one key for all cameras, so it is
     * cleared whichever camera is removed.
     */
    final void removeDevice(int cameraId, String uuid) {
        deleteDeviceSnapshot(cameraId);

        activity.putSpBoolean("TimeZone" + account.getmUserId() + "_" + cameraId, false);
        activity.removeSpKey("TimeZone" + account.getmUserId() + "_" + cameraId);
        //removeManualModeBrightness
        activity.removeSpKey("ManualModeBrightness");
        xmSystem.reMoveInfoManager(cameraId);
        DbManager.getInstance(activity.getApplicationContext()).
                removeByDeviceId(xmSystem.xmGetCurAccount().getmUserId(), cameraId);

        //清理已删除的录制记录
        PlayRecordCleaner.deleteByDevice(activity, cameraId, uuid);
    }


    // 将新的4G参数合并到旧的参数表中，并更新列表项
    private void mergeCloud4GDeviceParams(Map<String, Xm4GDeviceParam> oldMap, Map<String, Xm4GDeviceParam> newMap, String uuid) {
        Logger.info("4GCardInfo merge4GDeviceParams oldMap: " + new DeviceInfoFormatter().format(oldMap));
        Logger.info("4GCardInfo merge4GDeviceParams newMap: " + new DeviceInfoFormatter().format(newMap));
        // This block locks on cachedParams.
        // Only uuids listed in the argument and present in newMap overwrite oldMap, and every
        // other old entry is kept. With uuid "a,b" and newMap holding only "a", oldMap["a"] is
        // replaced and oldMap["b"] is left as it was. uuid must not be null.
        synchronized (cachedParams) {
            String[] uuids = uuid.split(",");
            for (int i = 0; i < uuids.length; i++) {
                if (newMap.get(uuids[i]) != null) {
                    oldMap.put(uuids[i], newMap.get(uuids[i]));
                }
            }
            Set<String> flowinfos1 = oldMap.keySet();
            for (String key : flowinfos1) {
                int deviceId = findCameraIdByUuid(key);
                if (deviceId == 0) {
                    continue;
                }
                DeviceListItem item = adapter.findItemByCameraId(deviceId);
                if (item == null) {
                    continue;
                }
                item.setDeviceParam(oldMap.get(key));
            }
        }
        // The redraw is posted after the lock is released.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("mAdapterDeviceList.notifyDataSetChanged() 1");
                adapter.notifyDataSetChanged();
            }
        });
    }




    /**
     * When isrefresh is set, the purchase page opens first. Then the result is marked as seen: the
     * update part's style becomes 4, or a cloud part at style 1 becomes 3. Example: style 1
     * becomes 3, while style 3 stays 3. The result is saved per uuid and the whole map by uuid,
     * and the row is redrawn. cameraid 0 does nothing.
     */
    final void updateCloudInfo(int cameraid, boolean isupdate, boolean isrefresh) {
        if (cameraid == 0) {
            return;
        }

        if (isrefresh) {
            openCloudStorageMall(cameraid, isupdate);
        }

        if (cloudResults != null && cloudResults.size() > 0) {
            XmCloudResult cloudResult = cloudResults.get(cameraid);
            if (cloudResult != null) {
                if (isupdate) {
                    cloudResult.getUpdate().setStyle(4);
                } else {
                    XmCloudInformation cloudInformation = cloudResult.getCloud();
                    if (cloudInformation.getStyle() == 1) {
                        cloudInformation.setStyle(3);
                    }
                }
                XmDevice dev = xmSystem.xmFindDevice(cameraid);
                if (dev != null) {
                    String uuid = dev.getmUuid();
                    DeviceInfoFormatter deviceInfoFormatter = new DeviceInfoFormatter();
                    if (StringUtils.isNotEmpty(uuid)) {
                        PrefsHelper.putString(AppContextHolder.getInstance().getContext(),
                                "SP_KEY_QueryCloudInformation_Json" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId() + uuid, deviceInfoFormatter.format(cloudResult));
                    }
                }
                Map<String, XmCloudResult> cloudResults1 = new HashMap<>();
                synchronized (mcsLock) {
                Iterator<Integer> iterator = cloudResults.keySet().iterator();
                while (iterator.hasNext()) {
                    int cldId = iterator.next();
                    Logger.debug("FragmentDeviceListV3", "xmFindDevice: 4");
                    if (xmSystem.xmFindDevice(cldId) != null) {
                        cloudResults1.put(xmSystem.xmFindDevice(cldId).getmUuid(), cloudResults.get(cldId));
                    }
                }
                }
                DeviceInfoFormatter deviceInfoFormatter = new DeviceInfoFormatter();
                PrefsHelper.putString(AppContextHolder.getInstance().getContext(),
                        "SP_KEY_QueryCloudInformation_Json" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId(), deviceInfoFormatter.format(cloudResults1));
            }
        }
        updateCloudItem(cameraid);
    }



    /**
     * Removes the first device with the id from devices and its row from the adapter, then
     * re-checks the cloud popup count. A missing device skips removal but still runs the check.
     */
    final void deleteDeviceUI(int cameraid) {
        Logger.debug("FragmentDeviceListV3", "deleteDeviceUI_mCameraid: " + cameraid);
        MdXmDevice device = null;
        if (devices == null) {
            return;
        }
        for (MdXmDevice dev : devices) {
            if (dev.getDevInfo().getmCameraId() == cameraid) {
                device = dev;
                break;
            }
        }
        if (device != null) {
            devices.remove(device);
            Logger.info("deleteDeviceUI mDevs.remove(device);");
            List<ListItem> list = adapter.getData();
            ListItem listItem;
            DeviceListItem deviceItem;
            for (int i = 0; i < list.size(); i++) {
                Logger.info("deleteDeviceUI i2: " + i);
                listItem = list.get(i);
                if (listItem instanceof DeviceListItem) {
                    deviceItem = (DeviceListItem) listItem;
                    if (deviceItem.device.getDevInfo().getmCameraId() == cameraid) {
                        int position = adapter.indexOfItem(deviceItem);
                        Logger.info("deleteDeviceUI_position: " + position);
                        adapter.remove(position);
                        break;
                    }
                }
            }
        }
        Logger.debug("serverCode", "deleteDeviceUI: over");
        refreshCloudPopupState();

    }


    /**
     * 移除设备共享用户
     */
    private void netTaskRemoveShareUser(int mCameraid, int userId1) {
        // Removes this user's share of the camera; OperateCallback handles the answer.
        activity.showLoading();
        Logger.print("AAAAA", "V3DeviceListFragment ===netTaskRemoveShareUser=== :" + mCameraid
                + "," + userId1);
        xmSystem.xmDeleteShareDevice(mCameraid, userId1, new OperateCallback(this, mCameraid));
    }

    /**
     * Only a LocalDeviceMonitor drops the device here, together with its snapshot.
     */
    final void clearMonitorDevice(int cameraId) {
        if (monitor instanceof LocalDeviceMonitor) {
            LocalDeviceMonitor localDeviceMonitor = (LocalDeviceMonitor) monitor;
            localDeviceMonitor.removeDevice(cameraId);
            deleteDeviceSnapshot(cameraId);
        }
    }

    /**
     * The snapshot path is <camera directory>/<id>.jpg; a missing file is left alone.
     */
    final void deleteDeviceSnapshot(int mCameraid) {
        String path = CameraPaths.getDirectory(account.getmUsername(), mCameraid);
        File file = new File(path + File.separator + mCameraid + ".jpg");
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 点击设备
     */
    final void onClickDevToPlay(MdXmDevice dev, int playCheckStep) {
        // playCheckStep says which checks already passed: 0 none, 1 mobile data, 2 upgrade. The
        // cases fall through, so step 0 runs both. Network, server and online checks run for every
        // step. Example: step 0 on mobile data shows the cellular dialog, whose confirm calls
        // again with 1. The upgrade dialog's resume calls with 2 and plays.
        Logger.info("=====onClickDevToPlay===== step:" + playCheckStep);
        if (dev == null) {
            return;
        }

        if (!cameraMgrDialog.isWifiConnected() && !cameraMgrDialog.isMobileNetworkAvailable()) {
            Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay showNetUnConnectNetDialog: ");
            showNoNetDialog();
            return;
        }
        Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay xmCheckDevIsCommonServer: 5");
        if (!xmSystem.xmCheckDevIsCommonServer(dev.getDevInfo().getmCameraId())) {
            Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay showServerChangeDialog: ");
            showServerChangeDialog(dev);
            return;

        }
        Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay dev.isOnline(): " + dev.isOnline());
        if (!dev.isOnline()) {
            if (isLocalLogin) {
                ConnectivityUtils.notifyNetworkState(getContext());
            } else {
                int cameraId = dev.getDevInfo().getmCameraId();
                DeviceListItem item = adapter.findItemByCameraId(cameraId);
                Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay item.mCloudState: " + item.cloudState);
                // An offline camera with cloud state 4 or more opens cloud playback. The row must
                // exist here.
                if (item.cloudState >= 4) {
                    openCloudActivity(cameraId);
                } else {
                    BindLogger.showToast(activity, R.string.camera_is_not_online);
                }
            }
            return;
        }

        switch (playCheckStep) {
            case 0:
                Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_NoChecked");
                if (cameraMgrDialog.isMobileNetworkAvailable()) {
                    // 使用流量播放
                    showCellularResumeDialog(dev);
                    return;
                }
                // fall through
            case 1:
                Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_PlayInMobileNetChecked");
                if (!dev.isUnUpgradeRemind()) {
                    Logger.info("=====CheckHaveDeviceUpgrade=====1");
                    if (hasUpgradeFromLocal(dev)) {
                        Logger.info("=====CheckHaveDeviceUpgrade=====2");

                        if (StringUtils.isNotEmpty(dev.getmHaveVersion()) && !dev.getDevInfo().isIotDevice()) {
                            checkUpgrade(dev);
                            return;
                        }
                    }
                }
                // fall through
            case 2:
                Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_PlayIgnoreUpgradeChecked");
                break;
            default:
                break;
        }

        Logger.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay playDevice(dev): ");
        playDevice2(dev);
    }

    /**
     * IoT devices are deleted at once: their config entry and row go, and the monitor does a brief
     * refresh. Other devices are deleted through the SDK, and DeleteDeviceCallback finishes the
     * work.
     */
    private void deviceUnBind(XmDevice device) {
        if (device == null) {
            Logger.info("[FragmentDeviceListV3]DeviceUnBind() fail, device = [" + device + "]");
            return;
        }
        int cameraId = device.getmCameraId();
        Logger.info("[FragmentDeviceListV3]DeviceUnBind() dev = [" + cameraId + "]");
        activity.showLoading();
        String uuid = device.getmUuid();
        if (device.isIotDevice()) {
            if (xmSystem.xmDeleteIotDevice(device.getmUuid())) {
                Logger.info("===xmDeleteIotDevice=== suc");
                activity.getSharedPreferences("SP_IOT_CONFIG", 0).edit().remove(String.valueOf(cameraId)).apply();
                Logger.info("serverCode deleteDeviceUI: 2");
                deleteDeviceUI(cameraId);
                if (monitor != null) {
                    Logger.info("mMonitor.refreshBrief(): 1");
                    DeviceMonitor deviceMonitor = monitor;
                    if (deviceMonitor instanceof RemoteDeviceMonitor) {
                        ((RemoteDeviceMonitor) deviceMonitor).refreshBrief();
                    } else {
                        deviceMonitor.refreshBrief();
                    }
                }
            } else {
                Logger.info("===xmDeleteIotDevice=== fail");
                BindLogger.showToast(activity, R.string.delete_camera_failed);
            }
            activity.dismissLoading();
            return;
        }
        Logger.info("DeviceUnBind  mCameraid:" + cameraId + ",device.getmUuid:" + device.getmUuid());
        xmSystem.xmDeleteDevice(cameraId, device.getmUuid(), new DeleteDeviceCallback(this, cameraId, uuid, device));
    }

    final void onDeviceItemEvent(int cameraId) {
        showCopyAccountDialog(cameraId);
    }

    /**
     * Owner type 3 devices need a LAN manager connection and a time sync first, under a 10 s
     * HANDLER_TimeOut. All others play at once.
     */
    private void playDevice2(MdXmDevice device) {
        if (device == null) {
            return;
        }
        if (!device.isOnline()) {
            BindLogger.showToast(activity, R.string.camera_is_not_online);
            return;
        }
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice xmDevice = device.getDevInfo();
            XmMgrBaseConnect mgrBaseConnect = new
                    XmMgrBaseConnect(2,
                    xmDevice.getmIpcIp(),
                    xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId()
            );
            Logger.info("playDevice xmSetMgrConnect mgr: " + new DeviceInfoFormatter().format(mgrBaseConnect));
            activity.showLoading();
            handler.sendEmptyMessageDelayed(DeviceListHandler.HANDLER_TimeOut, 10000);

            xmSystem.xmSetLanMgrConnect(mgrBaseConnect, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo errInfo) {
                    Logger.info("playDevice onErr info: " + new DeviceInfoFormatter().format(errInfo));
                    handler.removeMessages(DeviceListHandler.HANDLER_TimeOut);
                    activity.dismissLoading();
                    BindLogger.showToast(getActivity(), R.string.communication_failed);
                }

                @Override
                public void onSuc() {
                    handler.removeMessages(DeviceListHandler.HANDLER_TimeOut);
                    retrySyncLanTime(device, 0);
                }
            });
            return;
        }
        openDevicePlayOrIot(device);
    }

    /***********************ipc修改密码提示**************************/
    final void showManualEchoPswDialog(ConfirmListener confirmListener) {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setContent(R.string.content_manual_echo_show_default_psw);
        dialog.setOkText(R.string.confirm, confirmListener).setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }
    /**
     * Recreated by checkDevicesCloudStatus with 0 for each online owned camera.
     */
    Map<Integer, Integer> cameraIdMap;
    private String bssid;
    private int orderCameraId;
    int purchase_guide_cameraid;

    /**
     * On a worker thread, picks rows that are not shared and not 4G whose firmware passes
     * checkVersion or is unknown. If each picked device has a stored order with a provider and a
     * non-zero end time not yet past, counted in seconds, the user's guide popup count is reset to
     * 0. Example: end 1000 with now 999 is valid; now 1001 is not.
     */
    private void refreshCloudPopupState() {
        if (adapter.getData().size() == 0) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<ListItem> adapterDataList = FragmentDeviceListV3.this.adapter.getData();
                List<MdXmDevice> devices = new ArrayList<>();
                int cameraId;
                Logger.log("filterDevicesAndQueryCloud adapterDataList.size() 1: " + adapterDataList.size());
                for (ListItem listItem : adapterDataList) {
                    if (!(listItem instanceof DeviceListItem)) {
                        continue;
                    }
                    DeviceListItem deviceListItem = (DeviceListItem)listItem;
                    MdXmDevice mdXmDevice = deviceListItem.device;
                    if (mdXmDevice == null) {
                        continue;
                    }
                    cameraId = mdXmDevice.getDevInfo().getmCameraId();
                    // Shared and 4G cameras are left out of the check.
                    if (!mdXmDevice.getDevInfo().isShared() && !XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
                        IXmInfoManager infoManager = XmSdkManager.getInstance().xmGetInfoManager(cameraId);
                        if (infoManager == null){
                            devices.add(mdXmDevice);
                            continue;
                        }
                        String version = infoManager.xmGetCameraVersion();
                        Logger.log("filterDevicesAndQueryCloud cameraId: " + cameraId + ", name: "+ mdXmDevice.getDevInfo().getmName() +", version: " + version);
                        if (TextUtils.isEmpty(version)) {
                            devices.add(mdXmDevice);
                        } else {
                            int type = FirmwareVersion.versionType;
                            Logger.log("filterDevicesAndQueryCloud checkVersion: " + FirmwareVersion.checkVersion(type, version));
                            if (FirmwareVersion.checkVersion(type, version)) {
                                devices.add(mdXmDevice);
                            }
                        }
                    } else {
                        Logger.debug("filterDevicesAndQueryCloud mdXmDevice(" + cameraId + ")  is shared or 4g device.");
                    }
                }
                Logger.log("filterDevicesAndQueryCloud devices.size() 2: " + devices.size());
                if (devices.size() == 0) {
                    return;
                }

                boolean allDeviceHasCloud = true;//云存储都有效
                for (MdXmDevice device : devices) {
                    IXmInfoManager infoManager = FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId());
                    String orderFromLocal = infoManager == null ? null : infoManager.xmGetCloudOrderFromSp();
                    Logger.debug("filterDevicesAndQueryCloud cameraId = " + device.getDevInfo().getmCameraId()
                            + ", order = " + orderFromLocal);
                    if (TextUtils.isEmpty(orderFromLocal)) {
                        allDeviceHasCloud = false;
                        break;
                    } else {
                        XmCloudeOrderInfo cloudeOrderInfo = new Gson().fromJson(orderFromLocal, XmCloudeOrderInfo.class);
                        int plan_id = cloudeOrderInfo.getCloud_provider_id();
                        int orderEndTime = cloudeOrderInfo.getOrder_end_time();
                        long nowTime = System.currentTimeMillis() / 1000;
                        // A device without a valid order ends the loop with false, and the popup
                        // count is kept.
                        if (plan_id == 0 || orderEndTime == 0 || nowTime > orderEndTime) {
                            allDeviceHasCloud = false;
                            break;
                        }
                    }
                }
                Logger.debug("allDeviceHasCloud = " + allDeviceHasCloud);
                if (allDeviceHasCloud) {
                    int userId = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
                    CloudGuideLocalDataBean cloudGuideLocalDataBean = GuideDataStore.get(userId);
                    if (cloudGuideLocalDataBean != null) {
                        Logger.debug("allDeviceHasCloud, reset popupCount");
                        cloudGuideLocalDataBean.setPopupCount(0);
                        GuideDataStore.save(userId, cloudGuideLocalDataBean);
                    }
                }
            }
        });
    }

    /**
     * Blocks on the cloud query, so callers run it on a worker thread. The result is merged into
     * cloudResults. A cloud part whose function is "B" opens its dialog directly unless auto; any
     * other result goes through showCloudAndValueAddDialog. Both paths refresh the camera's cloud
     * state first.
     */
    private void refreshCloudForDevice(MdXmDevice device, boolean auto) {
        int deviceId = device.getDevInfo().getmCameraId();
        Logger.log("refreshCloudAndValueAdded(one device):开始进入新增设备后的刷新弹窗逻辑:deviceId=" + deviceId);

        List<MdXmDevice> devices = new ArrayList<>();
        devices.add(device);
        Map<Integer, XmCloudResult> resultMap = CloudRequest.queryCloudResults(getActivity(), xmSystem.xmGetServerCode(), false, "C-BG", devices);
        Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) resultMap: " + resultMap);
        synchronized (mcsLock) {
        // The first query's map becomes cloudResults itself; later maps are merged into it.
        if (this.cloudResults == null) {
            this.cloudResults = resultMap;
        } else {
            this.cloudResults.putAll(resultMap);
        }
        }

        // No entry for the camera after the merge means the query returned nothing for it.
        if (!this.cloudResults.containsKey(deviceId)) {
            Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) return:!resultMap.containsKey(device.getDevInfo().getmCameraId()) " + device.getDevInfo().getmCameraId());
            return;
        }

        XmCloudResult cloudResult = this.cloudResults.get(deviceId);
        if (cloudResult == null || cloudResult.getCloud() == null || !"B".equals(cloudResult.getCloud().getFunction())) {
            Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) 需要根据逻辑来弹窗 ");
            refreshCloudStateForCamera(device.getDevInfo().getmCameraId(), true);
            this.showCloudAndValueAddDialog();
        } else {
            Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) 直接弹窗 ");
            refreshCloudStateForCamera(device.getDevInfo().getmCameraId(), true);
            if (!auto) {
                this.showCloudResultDialog(device.getDevInfo().getmCameraId(), cloudResult);
            }

        }
    }

    /**
     * Keeps owned, online devices on the login server whose firmware passes checkVersion or is
     * unknown. Their cloud results are then queried on a worker thread.
     */
    private void refreshCloudForDevices() {
        Logger.log("filterRefreshCloudAndValueAddedDevices devices: " + devices);
        if (devices == null || devices.isEmpty()) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<MdXmDevice> devices = new ArrayList<>();
                Logger.log("filterRefreshCloudAndValueAddedDevices devices.size() 1: " + FragmentDeviceListV3.this.devices.size());
                for (int i = 0; i < FragmentDeviceListV3.this.devices.size(); i++) {
                    MdXmDevice mdXmDevice = FragmentDeviceListV3.this.devices.get(i);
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
                    Logger.log("filterRefreshCloudAndValueAddedDevices serverCode: " + serverCode + ", deviceServerCode: " + deviceServerCode);
                    if (serverCode != null) {
                        if (serverCode.equals(deviceServerCode)) {
                            IXmInfoManager infoManager = XmSdkManager.getInstance().xmGetInfoManager(mdXmDevice.getDevInfo().getmCameraId());
                            if (infoManager == null){
                                devices.add(mdXmDevice);
                                continue;
                            }
                            String version = infoManager.xmGetCameraVersion();
                            Logger.log("filterRefreshCloudAndValueAddedDevices cameraId: " + mdXmDevice.getDevInfo().getmCameraId() + ", name: "+ mdXmDevice.getDevInfo().getmName() +", version: " + version);
                            if (TextUtils.isEmpty(version)) {
                                devices.add(mdXmDevice);
                            } else {
                                int type = FirmwareVersion.versionType;
                                Logger.log("filterRefreshCloudAndValueAddedDevices checkVersion: " + FirmwareVersion.checkVersion(type, version));
                                if (FirmwareVersion.checkVersion(type, version)) {
                                    devices.add(mdXmDevice);
                                }
                            }
                        }
                    }
                }
                Logger.log("filterRefreshCloudAndValueAddedDevices devices.size() 2: " + devices.size());
                if (devices.size() == 0) {
                    return;
                }

                refreshCloudResults(devices);
            }
        });

    }

    /**
     * Blocking query. The result is merged under mcsLock, then cloud states are refreshed, rows
     * redrawn, and a dialog may be shown.
     */
    private void refreshCloudResults(List<MdXmDevice> devices) {
        Map<Integer, XmCloudResult> resultMap = CloudRequest.queryCloudResults(getActivity(), xmSystem.xmGetServerCode(), false, "C-BG", devices);
        Logger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded resultMap: " + resultMap);
        synchronized (mcsLock) {
        if (this.cloudResults == null) {
            this.cloudResults = resultMap;
        } else {
            this.cloudResults.putAll(resultMap);
        }
        }

        this.refreshCloudStateAll();
        this.updateAllCloudItems();
        this.showCloudAndValueAddDialog();
    }

    /**
     * Returns null when no device has the id. devices must be non-null here.
     */
    private MdXmDevice findDeviceById(int deviceId){
        for (int i = 0; i < devices.size(); i++) {
            Logger.log("filterRefreshCloudAndValueAddedDevices Device add refresh onSuc devices.get(i).getDevInfo().getmCameraId(): " + devices.get(i).getDevInfo().getmCameraId());
            if (devices.get(i).getDevInfo().getmCameraId() == deviceId) {
                return devices.get(i);
            }
        }
        return null;
    }

    /**
     * Shared devices are skipped. A known firmware version must pass checkVersion; an unknown
     * version or a missing info manager goes on to the query.
     */
    private void refreshDeviceCloudAsync(final MdXmDevice device, final boolean auto) {
        Logger.log("refreshCloudAndValueAddedOneDevice device: " + device);
        if (device.getDevInfo().isShared()) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                IXmInfoManager infoManager = XmSdkManager.getInstance().xmGetInfoManager(device.getDevInfo().getmCameraId());
                if (infoManager != null) {
                    String version = infoManager.xmGetCameraVersion();
                    Logger.log("filterRefreshCloudAndValueAddedDevices cameraId: " + device.getDevInfo().getmCameraId() + ", name: "+ device.getDevInfo().getmName() +", version: " + version);
                    if (!TextUtils.isEmpty(version)) {
                        int type = FirmwareVersion.versionType;
                        Logger.log("filterRefreshCloudAndValueAddedDevices checkVersion: " + !FirmwareVersion.checkVersion(type, version));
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
     * Waits 1 s on a worker thread before reading devices. Both maps are recreated on each run, so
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

                if (devices == null) return;
                cameraIdMap = new HashMap<>();
                cameraStateMap = new HashMap<>();

                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).isOnline() && devices.get(i).getDevInfo().getmOwnerType() == 0) {

                        cameraIdMap.put(devices.get(i).getDevInfo().getmCameraId(),0);
                        cameraStateMap.put(devices.get(i).getDevInfo().getmCameraId(), 0);
                        Logger.logTag("serverCode", "frashDevicesInfo: checkIsBuyCloudToday");
                        int cameraId = devices.get(i).getDevInfo().getmCameraId();
                        checkIsBuyCloudToday(cameraId);
                    } else {
                        Logger.log("!isOnline");
                    }

                }
            }
        });
    }

    /**
     * The guide image shows only in remote login with no devices.
     */
    private void updateEmptyViewVisibility() {
        if (devices == null || devices.size() == 0) {
            viewHolder.guideView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.guideView.setVisibility(View.GONE);
        }
        if (isLocalLogin) {
            viewHolder.guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs at most once per 5 s: a call 3 s after the last run returns, and one 6 s after runs. It
     * reads the 4G parameters from the cameras and from the server.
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
     * Also registers the manager connection listener. From API 26 the receiver is registered as
     * not exported.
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
     * Posts the dialog to uiHandler. Confirm maps serverKey to a server code and relocates; the
     * dialog cannot be cancelled by back.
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
                        String serverCode = ServerRegistry.getInstance().toServerCode(serverKey);
                        relocateServer(serverCode);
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
     * Builds a new adapter from devices on every call, replacing the previous one. A null devices is
     * passed straight to buildDeviceItems. The empty-view layout depends on login mode, and the
     * cloud popup state is refreshed 2 s later.
     */
    public void initDeviceAdapter()
    {
        ArrayList<DeviceListItem> deviceListItems = buildItemList(devices);
        adapter = new AdapterDeviceList(activity, isLocalLogin, new ArrayList<>(deviceListItems), adapterListener);
        Logger.logTag("FragmentDeviceListV3", "initMonitor initList mAdapterDeviceList: " + adapter);
        RecyclerBinder.bind(activity, viewHolder.alarmList, adapter);
        // Local login shows the AP empty view with an underlined guide link and a rebind button.
        if (isLocalLogin) {
            adapter.setEmptyView(R.layout.layout_item_device_empty_ap);
            TextView tvGotoApsetGuide = adapter.getEmptyView().findViewById(R.id.tv_goto_apset_guid);
            Paint paint = tvGotoApsetGuide.getPaint();
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            paint.setAntiAlias(true);//去锯齿

            adapter.getEmptyView().findViewById(R.id.btn_rebind).setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ConnectivityUtils.reset(self);
                    activity.onRebindClicked();
                }
            });
            adapter.getEmptyView().findViewById(R.id.tv_goto_apset_guid).setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startBindDevice();
                }
            });
        } else {
            adapter.setEmptyView(R.layout.layout_item_device_empty);
            if (monitor!=null) {
                Logger.logTag("FragmentDeviceListV3", "mAdapterDeviceList.mMonitor.login4GMgr()======================1111");
            }
        }
        Logger.log("mAdapterDeviceList.notifyDataSetChanged() 3");
        adapter.notifyDataSetChanged();
        //刷新对应设备的弹窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2 s after the adapter is built, so the rows exist before the popup count is
                // checked.
                refreshCloudPopupState();
            }
        }, 2000);
    }

    /**
     * A repeated call only rebuilds the adapter. Otherwise the monitor is looked up by tag.
     * Without it, the adapter is built once with the current devices and no cloud checks run.
     */
    public void initDeviceMonitor() {
        Logger.logTag("FragmentDeviceListV3", "initMonitor currentTimeMillis: " + System.currentTimeMillis());
        if (monitor != null) {//重复初始化
            initDeviceAdapter();
            return;
        }
        // A found monitor is resumed; without one the adapter is built from the current devices.
        monitor = (DeviceMonitor)MonitorRegistry.get("TAG_DEV_MONITOR");
        if (monitor != null) {
            monitor.resume();
        }
        Logger.log("initMonitor mMonitor: " + monitor);
        if (monitor == null)
        {
            initDeviceAdapter();
        }

        if (monitor != null) {
            // The observer is added before the devices are read. The adapter is rebuilt after
            // devices is assigned, so it shows the monitor's devices.
            monitor.addObserver(devStateObserver);
            bus.AppEventBus.getInstance().addObserver(alarmStateObserver);
            Logger.logTag("FragmentDeviceListV3", "initMonitor getMonitorDevs 1: ");
            devices = monitor.getMonitorDevs();
            Logger.log("XmDeviceMonitor initMonitor getMonitorDevs devices: " + devices);

            initDeviceAdapter();

            //获取设备信息,检查云存储
            if (devices != null) {
                Logger.log("XmDeviceMonitor initMonitor getMonitorDevs devices.size(): " + devices.size());

                checkDevicesCloudStatus();
                freshLedCtrlMode();

                //设备刷新云存储弹窗逻辑
                Logger.log("filterRefreshCloudAndValueAddedDevices 1");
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
                    // Polls once per second for up to 60 s.
                    while (devices == null && System.currentTimeMillis() - startTime < 60 * 1000){
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After 60 s without devices, nothing is scheduled.
                    if (devices == null) return;
                    int cameraId;
                    for (MdXmDevice device:devices) {
                        cameraId = device.getDevInfo().getmCameraId();
                        scheduleCameraRefresh(cameraId);
                    }
                }
            });
        }
        // The empty tip is refreshed in remote login.
        if (!isLocalLogin) {
            handler.sendEmptyMessage(DeviceListHandler.HANDLER_RefreshEmptyTip);
        }
    }



    /**
     * Loads the ad once the main queue is idle.
     */
    @Override
    protected void onQueueIdle() {
        super.onQueueIdle();
        loadNativeAd3();
    }

    /**
     * initDeviceMonitor already ran in onViewCreated, so this call only rebuilds the adapter.
     * Local login starts a LAN search. Remote login refreshes 4G online state after 200 ms when a
     * monitor exists, 4G data after 3 s, and checks notification permission.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("FragmentDeviceListV3", "life: ===onActivityCreated===");
        account = xmSystem.xmGetCurAccount();
        if (account == null) {
            activity.finish();
            return;
        }
        cameraMgrDialog = new BindHelper(getActivity());
        if (isLocalLogin) {
            bssid = cameraMgrDialog.getBssid();
        }
        initView();
        //初始化数据
        initDeviceMonitor();
        if (isLocalLogin) {
            Logger.logTag("FragmentDeviceListV3", "onToDevSetting onActivityCreated startSearchDevInLan 1: ");
            startLanSearch();
        }

        if (!isLocalLogin) {
            if (monitor!=null) {
                Logger.logTag("FragmentDeviceListV3", "mAdapterDeviceList.onActivityCreated.mMonitor.login4GMgr()======================1111");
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

    /**
     * Requests 100 and 101 re-check purchase and cloud state for the remembered camera; 101
     * refreshes one camera when the result names it. 102 refreshes all cloud states and 104 lamp
     * modes. For 105, result 1 unbinds the named camera and 1002 reloads the cached LAN list. 107
     * finishes add-device and restarts it on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logTag("FragmentDeviceListV3", "onActivityResult requestCode: " + requestCode + ", resultCode" + resultCode);
        int freshCameraId = 0;
        if (data != null) {
            freshCameraId = data.getIntExtra("KEY_RETURN_CAMERAID", 0);
        }
        if (requestCode == 100) {//购买套餐
            if (orderCameraId != 0) {
                Logger.log("[FragmentDeviceListV3]onActivityResult REQUEST_ORDER:100,request_cameraid:" + orderCameraId);
                checkIsBuyCloudToday(orderCameraId);
                refreshCloudStateAll();
            }
        }
        else if (requestCode == 101) {//引导套餐
            if (purchase_guide_cameraid != 0) {
                Logger.log("[FragmentDeviceListV3]onActivityResult REQUEST_Purchase_Guide:101,purchase_guide_cameraid:" + purchase_guide_cameraid);
                checkIsBuyCloudToday(purchase_guide_cameraid);
                if (freshCameraId == 0) {
                    Logger.logTag("FragmentDeviceListV3", "freshCloudState: 6");
                    refreshCloudStateAll();
                } else {
                    Logger.logTag("FragmentDeviceListV3", "onActivityResult: freshCloudState(cameraId, false)");
                    findDeviceById(freshCameraId);
                    refreshCloudStateForCamera(freshCameraId,false);
                }
            }
        }
        else if (requestCode == 102) {
            Logger.logTag("FragmentDeviceListV3", "freshCloudState: 7");
            refreshCloudStateAll();
        } else if (requestCode ==  104) {
            freshLedCtrlMode();
        } else if (requestCode == 105) {
            switch (resultCode) {
                case 1:
                    if (data != null) {
                        int cameraId = data.getIntExtra("cameraId", 0);
                        XmDevice localDevice = xmSystem.xmFindDevice(cameraId);
                        Logger.logTag("RESULT_DELETE_DEVICE", "device.getmDevType(): " + (localDevice == null ? "null" : String.valueOf(localDevice.getmDevType())));
                        Logger.logTag("serverCode", "DeviceUnBind: 3");
                        deviceUnBind(localDevice);
                    }
                    break;
                case 1002:
                    if (isLocalLogin) {
                            Logger.logTag("FragmentDeviceListV3", "onToDevSetting showLocalCacheDevices 1: ");
                            refreshAdapterData();
                    }
                    break;
            }

        }  else if (requestCode ==  107) {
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

    private String connectedBssid;
    private CountryChecker deviceStateManager;

    private long lastEventTime = 0L;

    /**
     * Holds the fragment's views, looked up once from the inflated layout.
     */
    static class DeviceListViews {
        private RelativeLayout tabLayout;//标签栏
        private FrameLayout deleteLayout;//删除LL
        private AutoFitTextView deleteAllView;//删除全部TV
        private AutoFitTextView titleView;//标题tv
        private RelativeLayout addLayout;//添加LL
        private TextView quitView;//退出本地登录TV
        private ImageView addButton;//添加IV
        private RelativeLayout netTipLayout;//顶部掉网提示LL
        private TextView netTipView;//掉网提示TV
        private SuperSwipeRefreshLayout refreshLayout;// 下拉刷新
        private RecyclerView alarmList;
        private ImageView guideView;
        private ViewGroup adContainerParent;// 广告容器父布局
        private FrameLayout adContainer;// 广告容器
        private View rootView;

        public DeviceListViews(View view) {
            rootView = view;
            tabLayout = view.findViewById(R.id.tab_click);

            deleteLayout = view.findViewById(R.id.v2_tv_delete_layout);
            deleteAllView = view.findViewById(R.id.v2_tv_delete_all);
            titleView = view.findViewById(R.id.v2_tv_title);
            addLayout = view.findViewById(R.id.v2_tv_addlayout);
            quitView = view.findViewById(R.id.tv_quit);
            addButton = view.findViewById(R.id.v2_tv_addbtn);
            netTipLayout = view.findViewById(R.id.rl_netormgr_tip);
            netTipView = view.findViewById(R.id.tv_netormgr_tip);
            refreshLayout = view.findViewById(R.id.vRefreshLayout);
            alarmList = view.findViewById(R.id.vAlarmList);
            guideView = view.findViewById(R.id.iv_guide);
            adContainerParent = view.findViewById(R.id.ad_container_parent);
            adContainer = view.findViewById(R.id.ad_container);
        }
    }

    /**
     * Without an account only the relogin dialog is requested and the rest is skipped. The country
     * defaults to "CN" when the SDK has none, and deviceStateManager uses it for upgrade checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "life: ===onCreate===");

        String country = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        Logger.write(TAG + " onCreate pelrelioSystem.xmGetCurAccount(): " + xmSystem.xmGetCurAccount());
        if (xmSystem.xmGetCurAccount() == null) {
            handler.sendEmptyMessage(DeviceListHandler.HANDLER_ReLogin);
            Logger.write(TAG + " === onCreate === CurAccount == null");
            return;
        }
        isLocalLogin = xmSystem.xmGetCurAccount().isLocal();
        Logger.write(TAG + " === onCreate === isLocalLogin == " + isLocalLogin);
        deviceStateManager = CountryCheckerFactory.create(getContext(), country);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "life: ===onCreateView===");
        return inflater.inflate(R.layout.fragment_devicelist_v3, container, false);
    }

    /**
     * Sets up the views, handler, monitor, receivers and LAN search listener. The scroll listener
     * is added only while the guide has not been saved as shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.info(TAG, "life: ===onViewCreated===");

        account = xmSystem.xmGetCurAccount();
        if (account == null) {
            activity.finish();
            return;
        }

        viewHolder = new DeviceListViews(view);

        activity.attachFragment(this);
        if (account.isDemo()) {
            viewHolder.titleView.setText(R.string.demo_camera);
        } else {
            viewHolder.titleView.setText(R.string.my_camera);
        }
        viewHolder.addLayout.setVisibility(View.VISIBLE);
        if (isLocalLogin) {
            viewHolder.quitView.setVisibility(View.VISIBLE);
            viewHolder.addButton.setVisibility(View.GONE);
        } else {
            viewHolder.quitView.setVisibility(View.GONE);
            viewHolder.addButton.setVisibility(View.VISIBLE);
        }

        initHandler();
        initDeviceMonitor();

        registerReceivers();
        scrollChangeListener = new DeviceListScrollListener();

        if (!activity.getBooleanPref("sp_key_device_guide", false)) {
            viewHolder.alarmList.getViewTreeObserver().addOnScrollChangedListener(scrollChangeListener);
        }

        binderManager = xmSystem.xmGetExtraBinderManager();
        binderManager.xmAddLanSearchListener(lanSearchListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.info(TAG, "life: ===onHiddenChanged===" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "life: ===onPause===");
    }

    /**
     * Tries the cloud dialog on every start unless one of the two cloud dialogs is already
     * showing.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "life: ===onStart===" + (cloudInfoDialog == null ? "null" : "not null"));

        if ((cloudImageDialog == null || !cloudImageDialog.isShowing())
                && (cloudInfoDialog == null || !cloudInfoDialog.isShowing())) {
            showCloudAndValueAddDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "life: ===onStop===");
    }

    /**
     * A camera left pending in PendingCloudState is refreshed once, then the pending value is
     * cleared.
     */
    @Override
    public void onResume() {
        Logger.info(TAG, "life: ===onResume===");
        if (isLocalLogin) {
            Logger.write("[" + TAG + "]" + "onResume()" + " checkIsConApWifi=" + "[" + isConnectedToApWifi() + "]" + " inLocalLogin.");
        }
        if (checkHelper != null) {
            checkHelper.resume();
        }
        super.onResume();

        int pending = PendingCloudState.getPendingCameraId();
        if (pending != 0) {
            refreshCloudStateForCamera(pending, false);
            PendingCloudState.clear();
        }
    }

    /**
     * Never intercepts events.
     */
    @Override
    public boolean shouldInterceptEvent(int type, int action) {
        return false;
    }

    /**
     * Stops timers, observers, listeners, the scroll listener, each camera's purchase check and
     * the LAN search listener.
     */
    @Override
    public void onDestroy() {
        if (checkHelper != null) {
            checkHelper.release();
            checkHelper = null;
        }
        super.onDestroy();
        Logger.info(TAG, "life: ===onDestroy===");

        unregisterListeners();

        if (deviceListTimer != null) {
            deviceListTimer.stop();
        }

        if (card4GChangeTimer != null) {
            card4GChangeTimer.stop();
        }

        if (monitor != null) {
            monitor.deleteObserver(devStateObserver);
            bus.AppEventBus.getInstance().deleteObserver(alarmStateObserver);
        }

        // 移除滚动监听
        if (viewHolder != null && viewHolder.alarmList != null) {
            if (scrollChangeListener != null) {
                viewHolder.alarmList.getViewTreeObserver().removeOnScrollChangedListener(scrollChangeListener);
            }
        }

        // 移除所有设备的云套餐检测任务
        if (cloudCheckIds != null) {
            for (Integer id : cloudCheckIds) {
                xmSystem.xmGetInfoManager(id).stopCheckIsBuyCloudToday();
            }
        }
        // 移除局域网搜索监听
        if (binderManager != null && lanSearchListener != null) {
            binderManager.xmRemoveLanSearchListener(lanSearchListener);
        }
    }

    /**
     * Shows progress, then sends HANDLER_ShowUpgrade with 100 plus the version and notes when an
     * upgrade exists, else with 101. An error also sends 101.
     */
    public void checkUpgrade(final MdXmDevice device) {
        Logger.write("=====" + "CheckHaveDeviceUpgradeMSG" + "=====");
        activity.showProgressDialog();
        deviceStateManager.check(new CountryChecker.Callback() {
            @Override
            public void onError() {
                activity.dismissProgressDialog();
                sendDeviceMessage(device, 101, "", "");
            }

            @Override
            public void onResult(boolean upgrade, String version, String releaseNote) {
                activity.dismissProgressDialog();
                if (upgrade) {
                    sendDeviceMessage(device, 100, version, releaseNote);
                } else {
                    sendDeviceMessage(device, 101, "", "");
                }
            }
        });
    }

    /**
     * Message codes for the fragment's UI work. The refresh messages redraw the list, and two of
     * them re-arm a 5 s HANDLER_CYCLE_SIM_UPDATE, which refreshes the 4G online state.
     */
    static class DeviceListHandler extends WeakFragmentHandler<FragmentDeviceListV3> {

        static final int HANDLER_RefreshDevList = 100;//更新列表
        static final int HANDLER_ShowUpgrade = 101;
        static final int HANDLER_ShowReLogin = 102;
        static final int HANDLER_RefreshEmptyTip = 103;
        static final int HANDLER_ShowMgrDisconnect = 104;//mgr掉线提示
        static final int HANDLER_ShowNoNetTip = 105;//无网络提示
        static final int HANDLER_HideMgrTip = 106;//隐藏提示
        static final int HANDLER_ReLogin = 107;
        static final int HANDLER_RESEND_REFRESH = 110;
        static final int HANDLER_NOTIFY_REFRESHSIM = 113;
        static final int HANDLER_TimeOut = 115;
        static final int HANDLER_CYCLE_SIM_UPDATE = 116;

        /**
         * Removes any pending cycle first, so redraws within 5 s push it back: the refresh runs 5
         * s after the last redraw.
         */
        private void scheduleTimeout() {
            removeMessages(HANDLER_CYCLE_SIM_UPDATE);
            sendEmptyMessageDelayed(HANDLER_CYCLE_SIM_UPDATE, 5000);
        }

        private DeviceListHandler(FragmentDeviceListV3 f) {
            super(f);
        }

        @Override
        public void safeHandleMessage(FragmentDeviceListV3 f, Message msg) {
            Logger.write("in XmDevListHandler safeHandleMessage: " + msg);
            switch (msg.what) {
                case HANDLER_RefreshDevList:
                    Logger.write("mAdapterDeviceList.notifyDataSetChanged() 4" + " RefreshDevList");
                    f.adapter.notifyDataSetChanged();
                    scheduleTimeout();
                    break;
                case HANDLER_NOTIFY_REFRESHSIM: {
                    Logger.write("mAdapterDeviceList.notifyDataSetChanged() 6");
                    f.adapter.notifyDataSetChanged();
                    break;
                }
                case HANDLER_RESEND_REFRESH:
                    Logger.write("mAdapterDeviceList.notifyDataSetChanged() 5");
                    f.adapter.notifyDataSetChanged();
                    scheduleTimeout();
                    break;
                case HANDLER_ShowUpgrade:
                    DeviceMessage deviceMessage = (DeviceMessage) msg.obj;
                    int okTxt = msg.arg1;
                    f.showUpgradeDialog(deviceMessage, okTxt);
                    break;
                case HANDLER_ShowReLogin:
                    if (f == null) {
                        break;
                    }
                    if (f.getActivity() == null) {
                        break;
                    }
                    Activity f_act = f.getActivity();
                    f_act.startActivity(new Intent(f_act, LoginActivity.class));
                    ActivityStack.clear(f_act);
                    f_act.finish();
                    break;
                case HANDLER_ReLogin:
                    f.showReLoginDialog();
                    break;
                case HANDLER_RefreshEmptyTip:
                    f.updateEmptyViewVisibility();
                    break;
                case HANDLER_ShowMgrDisconnect:
                    Logger.write("in XmDevListHandler " + ":ShowMgrDisconnect");
                    // Shows the reconnecting tip only when the tip views exist.
                    synchronized (f.viewHolder) {
                        if (f.viewHolder != null && f.viewHolder.netTipLayout != null &&
                                f.viewHolder.netTipView != null) {
                            Logger.write("in XmDevListHandler " + ":ShowMgrDisconnect set tip");
                            f.viewHolder.netTipLayout.setVisibility(View.VISIBLE);
                            f.viewHolder.netTipView.setText(R.string.mgr_disconnected_reconnecting);
                        }
                    }
                    break;
                case HANDLER_ShowNoNetTip:
                    f.viewHolder.netTipLayout.setVisibility(View.VISIBLE);
                    f.viewHolder.netTipView.setText(R.string.your_phone_have_no_net);
                    break;
                case HANDLER_HideMgrTip:
                    f.viewHolder.netTipLayout.setVisibility(View.GONE);
                    break;
                case HANDLER_TimeOut:
                    Logger.writeTagged(TAG, "onToDevSetting" + " safeHandleMessage: HANDLER_TimeOut");
                    BindLogger.show(AppContextHolder.getInstance().getContext(), R.string.communication_failed);
                    f.hideLoading();

                    break;
                case HANDLER_CYCLE_SIM_UPDATE:
                    // refreshDeviceState returns early while the monitor or adapter is null.
                    f.refreshDeviceState();
                    break;
                default:
                    break;
            }
        }
    }

    // 设备按在线状态排序，在线在前，同状态按名称排序
    public static class CloudItemComparator implements Comparator<ListItem> {
        private RuleBasedCollator collator = null;

        public CloudItemComparator() {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        /**
         * Items that are not device rows sort before device rows, and two such items compare
         * equal. Device names are compared with an English collator.
         */
        @Override
        public int compare(ListItem lhs, ListItem rhs) {
            if (!(lhs instanceof DeviceListItem) && !(rhs instanceof DeviceListItem)) {
                return 0;
            }
            if (!(lhs instanceof DeviceListItem)) {
                return -1;
            }
            if (!(rhs instanceof DeviceListItem)) {
                return 1;
            }

            // 对设备元素进行升序排列
            DeviceListItem dealLhs = (DeviceListItem) lhs;
            DeviceListItem dealRhs = (DeviceListItem) rhs;

            MdXmDevice mdXmDeviceLhs = dealLhs.device;
            MdXmDevice mdXmDeviceRhs = dealRhs.device;

            CollationKey keyLhs = collator.getCollationKey(mdXmDeviceLhs.getDevInfo().getmName());
            CollationKey keyRhs = collator.getCollationKey(mdXmDeviceRhs.getDevInfo().getmName());

            if (!mdXmDeviceLhs.isOnline() && mdXmDeviceRhs.isOnline()) {
                return 1;
            } else if (mdXmDeviceLhs.isOnline() && !mdXmDeviceRhs.isOnline()) {
                return -1;
            } else if (mdXmDeviceLhs.isOnline() && mdXmDeviceRhs.isOnline()) {
                return collator.compare(keyLhs.getSourceString(), keyRhs.getSourceString());
            } else if (!mdXmDeviceLhs.isOnline() && !mdXmDeviceLhs.isOnline()) {
                return collator.compare(keyLhs.getSourceString(), keyRhs.getSourceString());
            }

            return 0;
        }
    }

    /**
     * On connectivity changes, no network stops the monitor and shows the tip. A connection
     * restarts the monitor, refreshes once, and shows or hides the manager tip. In local login a
     * BSSID change stops the monitor, and it refreshes when the phone is on the camera AP Wi-Fi.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.writeTagged(TAG, "OnNetWorkChangeReciever"
                    + " onReceive"
                    + " intent.getAction(): " + intent.getAction());

            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Wi-Fi state broadcasts are not handled here
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isOk = cameraMgrDialog.isWifiConnected();
                Logger.print("OnNetWorkChangeReciever onReceive"
                        + " mNetUtil.isWifiConnected=[" + isOk + "].");
                // The helper's Wi-Fi state is only logged; both networks are checked below.
                ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean isWifiDisconnected = wifiNetInfo == null ||
                        (wifiNetInfo.getState() == NetworkInfo.State.DISCONNECTED
                                || wifiNetInfo.getState() == NetworkInfo.State.UNKNOWN);

                boolean isMobileDisconnected = mobNetInfo == null ||
                        (mobNetInfo.getState() == NetworkInfo.State.DISCONNECTED
                                || mobNetInfo.getState() == NetworkInfo.State.UNKNOWN);

                Logger.format(TAG, "OnNetWorkChangeReciever onReceive isWifiDisconnected: %b, isMobileDisconnected: %b", isWifiDisconnected, isMobileDisconnected);
                if (isWifiDisconnected && isMobileDisconnected) {
                    Logger.debug("OnNetWorkChangeReciever", "no network avaliable.");
                    if (monitor != null) {
                        monitor.stop();
                    }
                    handler.sendEmptyMessage(DeviceListHandler.HANDLER_ShowNoNetTip);
                }

                if ((mobNetInfo != null && mobNetInfo.isConnected()) ||
                        (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                    if (monitor != null && devices != null && devices.size() > 0) {
                        monitor.start();
                        if (firstRefresh && !isFirstRun) {
                            firstRefresh = false;
                            Logger.writeTagged(TAG, "onReceive mMonitor.refresh(): 7");
                            if (monitor instanceof DeviceListMonitor) {
                                ((DeviceListMonitor) monitor).refreshDevices();
                            } else {
                                monitor.refresh();
                            }

                        }
                    }

                    if (!xmSystem.isXmMgrConnected() && !isLocalLogin) {
                        Logger.write("MgrConnectStateChange ShowMgrDisconnect" + ": " + 3);
                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_ShowMgrDisconnect);
                    } else {
                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_HideMgrTip);
                    }
                }

                if (isLocalLogin) {
                    Logger.writeTagged(TAG, "OnNetWorkChangeReciever" + " onReceive" + " mConncectWifiBSSID: "
                            + connectedBssid);
                    Logger.writeTagged(TAG, "OnNetWorkChangeReciever" + " onReceive" + " mNetUtil.getWifiBSSID(): "
                            + cameraMgrDialog.getWifiBSSID());
                    // The first broadcast only records the BSSID, since connectedBssid is empty
                    // until then.
                    if (StringUtils.isNotEmpty(connectedBssid) && !connectedBssid.equals(cameraMgrDialog.getWifiBSSID())) {
                        monitor.stop();
                        if (isConnectedToApWifi()) {
                            Logger.writeTagged(TAG, "onToDevSetting" + " refresh: 3");
                            Logger.writeTagged(TAG, "onReceive mMonitor.refresh(): 8");
                            if (monitor instanceof DeviceListMonitor) {
                                ((DeviceListMonitor) monitor).refreshDevices();
                            } else {
                                monitor.refresh();
                            }
                        }
                    }
                    connectedBssid = cameraMgrDialog.getWifiBSSID();
                }

            }
        }
    }

    // Members no piece holds (device.md 1.6-D).

    /** Retries of the cloud order query (CloudOrderInfoCallback). */
    int unreadCount;

    /** The list's pull-to-refresh, the title bar's buttons and the 4G card check's timer. */
    private void initView() {
        setupPullRefresh();
        setupClickListeners();
        startTimer();
    }

    /** The devices' 4G online state, as the monitor has it now. */
    private void refreshDeviceState() {
        if (monitor == null || adapter == null) {
            return;
        }
        refresh4GOnlineStatus();
    }

    /** Watches whether the camera's cloud storage was bought today: its cloud state is read again. */
    private void checkIsBuyCloudToday(int cameraId) {
        addCloudCheckId(cameraId);
        refreshCloudStateForCamera(cameraId, false);
    }

    /** The add-device flow. */
    private void openAddDevicePage() {
        startAddDevice();
    }

    /** The voice-assistant (Echo Show) skill binding: the camera's value-added purchase page by its id. */
    private void openSkillBinding(int cameraId) {
        openCloudPurchase(cameraId);
    }
}
