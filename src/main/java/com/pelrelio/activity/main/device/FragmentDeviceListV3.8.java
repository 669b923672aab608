package com.pelrelio.activity.main.device;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.sysInterface.IXmExtraBinderManager;
import com.xmcamera.core.sysInterface.IXmOnLanSearchDevListener;
import activitystack.ActivityStack;
import check.CheckHelper;
import checker.CountryChecker;
import checker.CountryCheckerFactory;
import cloud.PendingCloudState;
import debug.DebugLog;
import devicelist.DeviceListItem;
import intercept.EventInterceptor;
import item.ListItem;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import logger.Logger;
import monitor.DeviceListMonitor;
import monitor.DeviceMonitor;
import safehandler.WeakFragmentHandler;
import util.BindHelper;
import util.BindLogger;
import util.StringUtils;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener,
        EventInterceptor {
    private static final String TAG = "FragmentDeviceListV3";

    List<MdXmDevice> devices;
    DeviceMonitor monitor;
    boolean isLocalLogin;
    private boolean isFirstRun;
    AdapterDeviceList adapter;
    DeviceListViews viewHolder;
    private DeviceListScrollListener scrollChangeListener;

    Handler handler = new DeviceListHandler(this);

    private String connectedBssid;

    static boolean guideShown;
    private boolean firstRefresh = true;

    private BindHelper cameraMgrDialog;
    private CountryChecker deviceStateManager;

    private CheckHelper checkHelper;

    private PwImageDialog cloudImageDialog;
    private PwInfoDialog cloudInfoDialog;

    private IXmExtraBinderManager binderManager;

    private volatile Map<String, Xm4GDeviceParam> cachedParams = new HashMap<>();
    private final Object lock = new Object();

    // Set while the guide runs so that scroll callbacks are ignored
    private boolean isRefreshing2 = false;
    /**
     * The flag is raised only while the guide is being shown, so scroll changes that showing it
     * causes are dropped by onScrollChanged and cannot post the guide again.
     */
    private Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            isRefreshing2 = true;
            showDeviceGuide();
            isRefreshing2 = false;
        }
    };

    private long lastEventTime = 0L;

    // Cameras whose daily cloud purchase check has been started
    private List<Integer> cloudCheckIds = new ArrayList<>();

    /**
     * Looks up the list screen's views once per created view.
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

        public DeviceListViews(View view) {
            tabLayout = (RelativeLayout) view.findViewById(R.ViewIds.tab_click);

            deleteLayout = (FrameLayout) view.findViewById(R.ViewIds.v2_tv_delete_layout);
            deleteAllView = (AutoFitTextView) view.findViewById(R.ViewIds.v2_tv_delete_all);
            titleView = (AutoFitTextView) view.findViewById(R.ViewIds.v2_tv_title);
            addLayout = (RelativeLayout) view.findViewById(R.ViewIds.v2_tv_addlayout);
            quitView = (TextView) view.findViewById(R.ViewIds.tv_quit);
            addButton = (ImageView) view.findViewById(R.ViewIds.v2_tv_addbtn);
            netTipLayout = (RelativeLayout) view.findViewById(R.ViewIds.rl_netormgr_tip);
            netTipView = (TextView) view.findViewById(R.ViewIds.tv_netormgr_tip);
            refreshLayout = view.findViewById(R.ViewIds.vRefreshLayout);
            alarmList = view.findViewById(R.ViewIds.vAlarmList);
            guideView = view.findViewById(R.ViewIds.iv_guide);
            adContainerParent = view.findViewById(R.ViewIds.ad_container_parent);
            adContainer = view.findViewById(R.ViewIds.ad_container);
        }
    }

    private XmAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "life: ===onCreate===");

        // A missing login country falls back to "CN" before the checker is built.
        String country = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        DebugLog.write(TAG + " onCreate pelrelioSystem.xmGetCurAccount(): " + xmSystem.xmGetCurAccount());
        // Without an account, the only action is a queued re-login dialog. isLocalLogin keeps its
        // default false, and the country checker is not created.
        if (xmSystem.xmGetCurAccount() == null) {
            handler.sendEmptyMessage(DeviceListHandler.HANDLER_ReLogin);
            DebugLog.write(TAG + " === onCreate === CurAccount == null");
            return;
        }
        isLocalLogin = xmSystem.xmGetCurAccount().isLocal();
        DebugLog.write(TAG + " === onCreate === isLocalLogin == " + isLocalLogin);
        deviceStateManager = CountryCheckerFactory.create(getContext(), country);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "life: ===onCreateView===");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_devicelist_v3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.info(TAG, "life: ===onViewCreated===");

        account = xmSystem.xmGetCurAccount();
        // With no account, the activity is finished and none of the views, receivers or listeners
        // below are set up.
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
        // Local login shows the quit entry in place of the add button; the two are never visible
        // together.
        if (isLocalLogin) {
            viewHolder.quitView.setVisibility(View.VISIBLE);
            viewHolder.addButton.setVisibility(View.GONE);
        } else {
            viewHolder.quitView.setVisibility(View.GONE);
            viewHolder.addButton.setVisibility(View.VISIBLE);
        }

        initDeviceList();

        registerReceivers();
        scrollChangeListener = new DeviceListScrollListener();

        // The guide scroll listener is registered only while the guide has not been marked as
        // seen.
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

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "life: ===onStart===" + (cloudInfoDialog == null ? "null" : "not null"));

        // Shows the cloud dialogs only when neither is on screen, so returning to the fragment
        // does not stack a second dialog.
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

    @Override
    public void onResume() {
        Logger.info(TAG, "life: ===onResume===");
        if (isLocalLogin) {
            DebugLog.write("[" + TAG + "]" + "onResume()" + " checkIsConApWifi=" + "[" + isConnectedToApWifi() + "]" + " inLocalLogin.");
        }
        if (checkHelper != null) {
            checkHelper.resume();
        }
        super.onResume();

        // A pending id of 0 means none. The id is cleared after one refresh, so each pending
        // camera is refreshed once.
        int pending = PendingCloudState.getPendingCameraId();
        if (pending != 0) {
            refreshCloudStateForCamera(pending, false);
            PendingCloudState.clear();
        }
    }

    @Override
    public boolean shouldInterceptEvent(int type, int action) {
        // This fragment never intercepts events.
        return false;
    }

    @Override
    public void onDestroy() {
        // Nulled after release so the helper is released at most once.
        if (checkHelper != null) {
            checkHelper.release();
            checkHelper = null;
        }
        super.onDestroy();
        Logger.info(TAG, "life: ===onDestroy===");

        releaseResources();

        if (deviceListTimer != null) {
            deviceListTimer.stop();
        }

        if (card4GChangeTimer != null) {
            card4GChangeTimer.stop();
        }

        if (monitor != null) {
            monitor.deleteObserver(devStateObserver);
        }

        // 移除滚动监听
        if (viewHolder != null && viewHolder.alarmList != null) {
            if (scrollChangeListener != null) {
                viewHolder.alarmList.getViewTreeObserver().removeOnScrollChangedListener(scrollChangeListener);
            }
        }

        // 移除所有设备的云套餐检测任务
        if (cloudCheckIds != null) {
            // Stops the daily cloud purchase check for every camera that had one started.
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
     * The progress dialog is dismissed on both paths. A check error is reported the same way as
     * "no upgrade": code 101 with an empty version and note.
     */
    public void checkUpgrade(final MdXmDevice device) {
        DebugLog.write("=====" + "CheckHaveDeviceUpgradeMSG" + "=====");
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

    private class DeviceMessage {
        MdXmDevice device;
        String firmwareDesc;
        String firmwareName;
    }

    private static class DeviceListHandler extends WeakFragmentHandler<FragmentDeviceListV3> {

        private static final int HANDLER_RefreshDevList = 100;//更新列表
        private static final int HANDLER_ShowUpgrade = 101;
        private static final int HANDLER_ShowReLogin = 102;
        private static final int HANDLER_RefreshEmptyTip = 103;
        private static final int HANDLER_ShowMgrDisconnect = 104;//mgr掉线提示
        private static final int HANDLER_ShowNoNetTip = 105;//无网络提示
        private static final int HANDLER_HideMgrTip = 106;//隐藏提示
        private static final int HANDLER_ReLogin = 107;
        private static final int HANDLER_RESEND_REFRESH = 110;
        private static final int HANDLER_NOTIFY_REFRESHSIM = 113;
        private static final int HANDLER_TimeOut = 115;
        private static final int HANDLER_CYCLE_SIM_UPDATE = 116;

        /**
         * Only one cycle update is ever queued: the pending one is dropped and a new one is armed,
         * so refreshDeviceStates runs 5000 ms after the latest list refresh. For example,
         * refreshes at 0 s and 3 s give one state update at 8 s, not two.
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
            DebugLog.write("in XmDevListHandler safeHandleMessage: " + msg);
            switch (msg.what) {
                case HANDLER_RefreshDevList:
                    DebugLog.write("mAdapterDeviceList.notifyDataSetChanged() 4" + " RefreshDevList");
                    f.adapter.notifyDataSetChanged();
                    scheduleTimeout();
                    break;
                // Unlike the two other refresh messages, this one does not re-arm the cycle
                // update. A SIM refresh therefore never schedules another state refresh.
                case HANDLER_NOTIFY_REFRESHSIM: {
                    DebugLog.write("mAdapterDeviceList.notifyDataSetChanged() 6");
                    f.adapter.notifyDataSetChanged();
                    break;
                }
                case HANDLER_RESEND_REFRESH:
                    DebugLog.write("mAdapterDeviceList.notifyDataSetChanged() 5");
                    f.adapter.notifyDataSetChanged();
                    scheduleTimeout();
                    break;
                case HANDLER_ShowUpgrade:
                    // msg.obj must be a DeviceMessage or this cast throws. arg1 carries the value
                    // passed on as okTxt.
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
                    // Login is started before the stack is cleared and this activity finished, so
                    // the task still has a screen to show.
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
                    DebugLog.write("in XmDevListHandler " + ":ShowMgrDisconnect");
                    synchronized (f.viewHolder) {
                        if (f.viewHolder != null && f.viewHolder.netTipLayout != null &&
                                f.viewHolder.netTipView != null) {
                            DebugLog.write("in XmDevListHandler " + ":ShowMgrDisconnect set tip");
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
                    DebugLog.writeTagged(TAG, "onToDevSetting" + " safeHandleMessage: HANDLER_TimeOut");
                    BindLogger.show(AppContextHolder.getInstance().getContext(), R.string.communication_failed);
                    f.hideLoading();

                    break;
                case HANDLER_CYCLE_SIM_UPDATE:
                    f.refreshDeviceStates();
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
            // An English collator gives the same name order whatever the phone's locale. It is not
            // plain code-point order: "alpha" sorts before "Beta", even though 'B' (0x42) is lower
            // than 'a' (0x61).
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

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

            // An online device always wins over an offline one, whatever the names. An online
            // "zeta" sorts before an offline "alpha".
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

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.writeTagged(TAG, "OnNetWorkChangeReciever"
                    + " onReceive"
                    + " intent.getAction(): " + intent.getAction());

            // Wi-Fi state broadcasts are received but ignored; only CONNECTIVITY_ACTION is acted
            // on.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Wi-Fi state broadcasts are not handled here
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isOk = cameraMgrDialog.isWifiConnected();
                Logger.print("OnNetWorkChangeReciever onReceive"
                        + " mNetUtil.isWifiConnected=[" + isOk + "].");
                // Whenever the helper reports Wi-Fi as not connected, the broadcast stops here, so
                // a change on mobile data alone never reaches the checks below.
                if (!isOk) {
                    return;
                }
                ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // A missing NetworkInfo counts as disconnected, the same as DISCONNECTED or
                // UNKNOWN. Transitional states such as CONNECTING do not.
                boolean isWifiDisconnected = wifiNetInfo == null ||
                        (wifiNetInfo.getState() == NetworkInfo.State.DISCONNECTED
                                || wifiNetInfo.getState() == NetworkInfo.State.UNKNOWN);

                boolean isMobileDisconnected = mobNetInfo == null ||
                        (mobNetInfo.getState() == NetworkInfo.State.DISCONNECTED
                                || mobNetInfo.getState() == NetworkInfo.State.UNKNOWN);

                Logger.format(TAG, "OnNetWorkChangeReciever onReceive isWifiDisconnected: %b, isMobileDisconnected: %b", isWifiDisconnected, isMobileDisconnected);
                // With both networks down, monitoring stops and the no-network tip is shown.
                if (isWifiDisconnected && isMobileDisconnected) {
                    Logger.debug("OnNetWorkChangeReciever", "no network avaliable.");
                    if (monitor != null) {
                        monitor.stop();
                    }
                    handler.sendEmptyMessage(DeviceListHandler.HANDLER_ShowNoNetTip);
                }

                if ((mobNetInfo != null && mobNetInfo.isConnected()) ||
                        (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                    // The monitor is started only when the list holds at least one device.
                    if (monitor != null && devices != null && devices.size() > 0) {
                        monitor.start();
                        // firstRefresh is cleared on first use, so this forced refresh happens at
                        // most once per fragment instance.
                        if (firstRefresh && !isFirstRun) {
                            firstRefresh = false;
                            DebugLog.writeTagged(TAG, "onReceive mMonitor.refresh(): 7");
                            // A DeviceListMonitor is refreshed through refreshDevices in place of
                            // the generic refresh.
                            if (monitor instanceof DeviceListMonitor) {
                                ((DeviceListMonitor) monitor).refreshDevices();
                            } else {
                                monitor.refresh();
                            }

                        }
                    }

                    // The manager-disconnect tip applies only to account logins. A local login
                    // always hides the tip here.
                    if (!xmSystem.isXmMgrConnected() && !isLocalLogin) {
                        DebugLog.write("MgrConnectStateChange ShowMgrDisconnect" + ": " + 3);
                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_ShowMgrDisconnect);
                    } else {
                        handler.sendEmptyMessage(DeviceListHandler.HANDLER_HideMgrTip);
                    }
                }

                if (isLocalLogin) {
                    DebugLog.writeTagged(TAG, "OnNetWorkChangeReciever" + " onReceive" + " mConncectWifiBSSID: "
                            + connectedBssid);
                    DebugLog.writeTagged(TAG, "OnNetWorkChangeReciever" + " onReceive" + " mNetUtil.getWifiBSSID(): "
                            + cameraMgrDialog.getWifiBSSID());
                    // The first broadcast only records the BSSID. Later ones stop the monitor when
                    // the Wi-Fi access point changed, and refresh only if the phone is now on the
                    // camera's AP Wi-Fi.
                    if (StringUtils.isNotEmpty(connectedBssid) && !connectedBssid.equals(cameraMgrDialog.getWifiBSSID())) {
                        monitor.stop();
                        if (isConnectedToApWifi()) {
                            DebugLog.writeTagged(TAG, "onToDevSetting" + " refresh: 3");
                            DebugLog.writeTagged(TAG, "onReceive mMonitor.refresh(): 8");
                            if (monitor instanceof DeviceListMonitor) {
                                ((DeviceListMonitor) monitor).refreshDevices();
                            } else {
                                monitor.refresh();
                            }
                        }
                    }
                    // Recorded on every broadcast during a local login, so the next one compares
                    // against the latest access point.
                    connectedBssid = cameraMgrDialog.getWifiBSSID();
                }

            }
        }
    }

    class DeviceListScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            Logger.debug("ScrollChange", "===onScrollChanged=== " + isRefreshing2);
            if (isRefreshing2) {
                return;
            }

            // guideShown is static, so one instance showing the guide blocks it for every
            // instance. The preference key is the one checked when the listener is registered.
            if (!guideShown && !activity.getBooleanPref("sp_key_device_guide", false) && getUserVisibleHint()) {
                // Removing before posting debounces. A burst of scroll events leaves a single
                // guide call, 100 ms after the last event.
                handler.removeCallbacks(delayedRefresh);
                handler.postDelayed(delayedRefresh, 100);
            }
        }
    }

}
