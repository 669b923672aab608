/*
 * Drives the wait screen for access-point camera binding. When the view is created, it starts a
 * countdown timer and a worker thread; the worker puts the Wi-Fi gateway address into the bind
 * info and hands it to the SDK binder manager. Timer ticks and bind callbacks turn into messages
 * for a weak-referenced Handler, which moves the progress ring, shows dialogs or returns to the
 * main screen. For bind way 6 the worker itself polls the camera and then begins SDK work, or
 * waits for the account's rights record to change and refreshes the device list until the bound
 * uuid appears. After a device is added, its version is queried through CameraVersionListener, and
 * the rename, encryption and navigation steps end in message 11 or 12. stopBindWork is the shared
 * shutdown: it sets the cancel flags that end every polling loop and the timer, then exits the SDK
 * work.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.AddDeviceListener;
import com.pelrelio.activity.addDevice.BoundByOtherInfo;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.IpAddressConverter;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmDevParamsFromAp;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmEncryption;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.model.XmLedBright;
import com.xmcamera.core.model.XmUserRightABS;
import com.xmcamera.core.model.xmVerifyAccountREQ;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IDeviceBindFilter;
import com.xmcamera.core.sysInterface.IXmBinderManager;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.OnXmBindListener;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import e7.WifiConfigHelper;

import hb.BindHelper;
import hb.BindLogger;
import utils.IntentResolver;
import hb.PasswordEncoder;
import hb.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import logging.Logger;

import m8.CountryChecker;
import m8.CountryCheckerFactory;

import mb.LoopTimer;

import monitor.DeviceMonitor;
import monitor.MonitorRegistry;

import r7.PrefsHelper;

import navigation.BindNavigator;
import connectivity.ConnectivityUtils;

import ya.ApAddingStatus;

import z3.DeviceInfoFormatter;

/**
 * The host activity must be an AddDeviceActivity that also implements AddDeviceListener, because
 * onCreate, the worker thread and the failure dialogs read bindHost without a null check.
 */
public class BindIpcApStartFragment extends BaseFragment {

    /**
     * Runs work on the looper it was built on and holds the fragment only weakly, so a queued
     * message does not keep a destroyed fragment alive. The codes are 1000 progress, 7
     * bound-by-other dialog, 1001 timeout, 11 back to main, and 12 main plus the union screen.
     */
    private static class FragmentHandler extends Handler {

        WeakReference<BindIpcApStartFragment> fragmentRef;

        FragmentHandler(BindIpcApStartFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log("BindIpcApStartFragment", "===handleMessage=== msg:" + msg.what);
            // A message that arrives after the fragment is collected, or while it is not visible,
            // is dropped, so no dialog or navigation happens for it.
            if (fragmentRef.get() == null) {
                return;
            }
            if (!fragmentRef.get().isVisible()) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    // arg1 is the remaining count computed by BindTimer, e.g. 69 after the first
                    // tick of a countdown of 70.
                    fragmentRef.get().views.progressBar.setProgress(msg.arg1);
                    break;
                case 7:
                    fragmentRef.get().showBoundByOtherDialog((BoundByOtherInfo) msg.obj);
                    break;
                case 1001:
                    // 1001 comes from BindTimer once the countdown reaches zero; work is shut down
                    // before the retry dialog appears.
                    fragmentRef.get().stopBindWork();
                    fragmentRef.get().showAddFailedDialog();
                    break;
                case 11:
                    // CLEAR_TOP together with SINGLE_TOP returns to an existing V2MainActivity
                    // instance and removes the add-device screens above it, instead of stacking a
                    // new main screen.
                    Intent intent = new Intent(fragmentRef.get().getContext(), V2MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fragmentRef.get().activity.startActivity(intent);
                    fragmentRef.get().activity.overrideExitAnim();
                    break;
                case 12:
                    fragmentRef.get().activity.hideLoading();
                    Logger.log("BindIpcApStartFragment", "time3:" + System.currentTimeMillis());
                    Intent intent1 = new Intent(fragmentRef.get().getContext(), V2MainActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fragmentRef.get().activity.startActivity(intent1);
                    fragmentRef.get().activity.overrideExitAnim();
                    Logger.log("BindIpcApStartFragment", "time4:" + System.currentTimeMillis());
                    // Case 12 first returns to the main screen and then starts GotoUnionActivity
                    // on top of it. msg.obj must be the boxed camera id, as sendMessage(12,
                    // cameraId) passes it, or the unboxing cast fails.
                    Intent intent2 = new Intent(fragmentRef.get().getContext(), GotoUnionActivity.class);
                    intent2.putExtra("isFromAddFinish", true);
                    intent2.putExtra("device_camera_id", (int) msg.obj);
                    fragmentRef.get().activity.startActivity(intent2);
                    fragmentRef.get().activity.overrideExitAnim();
                    Logger.log("BindIpcApStartFragment", "time5:" + System.currentTimeMillis());

                    break;
            }
        }
    }

    /**
     * Holds the wait layout's views, looked up once in onViewCreated; the rest of the fragment
     * reaches them through the views field.
     */
    private static class BindViews {
       
        public static final int layoutRes = R.layout.iot_ap_bind_wait;

        private RelativeLayout titleAll;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private PwRoundProgressBar progressBar;
        private TextView promptText;

        public void bindViews(View root) {
           
            titleAll = root.findViewById(R.id.vTitleAll);
            backButton = root.findViewById(R.id.btn_bar_back);
            titleIcon = root.findViewById(R.id.iv_title_icon);
            titleText = root.findViewById(R.id.tv_bar_title);
            moreButton = root.findViewById(R.id.vMore);
            progressBar = root.findViewById(R.id.vProgress);
            promptText = root.findViewById(R.id.vPrompt);
        }

        /**
         * The ring starts full at max, and the timer's 1000 messages then set it to the remaining
         * count, so it drains toward zero.
         */
        public void setProgressMax(int max) {
            progressBar.setMax(max);
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        public void showWaitPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }

        public void initProgress(int maxSecond) {
            setProgressMax(maxSecond);
            promptText.setText(R.string.wait_for_device_connect);
        }
    }

    /**
     * One countdown of totalSeconds ticks. startWaiting loops it with 1 * 1000, and each doInTask
     * call counts one tick in the fragment's mSetTime. Example with 70: tick 1 posts 69, and tick
     * 70 posts 0, resets mSetTime and posts 1001.
     */
    private class BindTimer extends LoopTimer {

        int totalSeconds;

        public BindTimer(int total) {
            super(true, "BindIpcAPStartSetTimer");
            totalSeconds = total;
            mSetTime = 0;
        }

        @Override
        public void doInTask() {
            // stopBindWork sets stopped from a background task; the first tick after that ends the
            // loop without posting progress.
            if (isStopped()) {
                bindTimer.stopLoop();
            } else {
                mSetTime++;
                Message msg = handler.obtainMessage();
                msg.what = 1000;
                msg.arg1 = totalSeconds - mSetTime;
                handler.sendMessage(msg);
                if (mSetTime >= totalSeconds) {
                    bindTimer.stopLoop();
                    mSetTime = 0;
                    handler.sendEmptyMessage(1001);
                }
            }
        }
    }

    /**
     * Countdown length in ticks, set in onCreate to 180 for deviceType 3 and to 70 otherwise; it
     * sizes both the ring and the timer.
     */
    private int progressMax;
    private FragmentHandler handler;
    /**
     * Ticks elapsed. BindTimer writes it on its loop, and startWaiting and stopBindWork reset it
     * to 0.
     */
    private int mSetTime = 0;
    private BindTimer bindTimer;
    /**
     * Volatile because stopBindWork writes it on an AsyncTask thread while BindTimer reads it on
     * its own loop.
     */
    private volatile boolean stopped;

    /**
     * Assigned on BindWorkThread, so main-thread code checks it for null before calling
     * exitAllWork or setDeviceFilter.
     */
    IXmBinderManager binderManager;
    String ssid;
    int bindWay;
    /**
     * Volatile cancel flag read by the three worker loops (checkNetworkStatus,
     * waitForUserRightUpdate, refreshDeviceList). Only stopBindWork sets it, and once set it stays
     * set for this fragment instance.
     */
    volatile boolean bindCancelled;

    /**
     * Snapshot of the monitor's device list taken in onViewCreated and read by findCameraIdByUuid;
     * it is null when no monitor is registered.
     */
    private List<MdXmDevice> devices;
    private DeviceMonitor devMonitor;
    private CountryChecker countryChecker;
    private BindWorkThread bindThread;

    AddDeviceActivity bindHost;
    AddDeviceListener bindStepCallback;
    BindViews views;

    BindHelper loadingHelper;

    /**
     * Copied from app in onViewCreated; it switches the success callbacks between the reconnect
     * route and the new-device route.
     */
    boolean isReconnect = false;

    /**
     * The no-argument Handler constructor binds to the constructing thread's looper, so the
     * fragment must be constructed on the main thread for handleMessage to touch views.
     */
    public BindIpcApStartFragment() {
        handler = new FragmentHandler(BindIpcApStartFragment.this);
    }

    /**
     * Packs ssid and bindWay under the keys that onCreate reads back.
     */
    public static Fragment newInstance(String ssid, int bindWay) {

        Fragment fragment = new BindIpcApStartFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_ssid", ssid);
        bundle.putInt("arg_bindway", bindWay);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder().append("onActivityResult_resultCode: ").append(requestCode).append(", resultCode: ")
                .append(resultCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not of these types, the cast exception is only printed and both
            // fields stay null.
            bindHost = (AddDeviceActivity) activity;
            bindStepCallback = (AddDeviceListener) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            ssid = args.getString("arg_ssid");
            bindWay = args.getInt("arg_bindway");
            // The host's bind request wins for way 6: an argument of 1 with request way 6 ends as
            // 6, while any other request way leaves the argument as given.
            if (bindHost.getBindRequest().bindWay == 6) {
                bindWay = 6;
            }

        }


        // This check runs whether or not arguments were set. deviceType 3 gets 180 ticks and every
        // other type 70.
        if(bindHost.getBindRequest().deviceType == 3){
            progressMax = 180;
        }else {
            progressMax = 70;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(BindViews.layoutRes, container, false);
    }

    @Override
    public void onDestroy() {
        // Shutdown runs first so the timer and the worker loops receive the cancel. The reconnect
        // filter installed by the worker is then removed from the binder manager.
        stopBindWork();
        if (binderManager != null) {
            binderManager.setDeviceFilter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(root, savedInstanceState);

        views = new BindViews();
        views.bindViews(root);

        // initProgress runs before the timer is built, so the ring's maximum equals the countdown
        // length.
        views.initProgress(progressMax);
        views.moreButton.setVisibility(View.INVISIBLE);
        views.titleText.setText(R.string.add_device_set_camera);

        initBackButton();

        // Created here because startWaiting starts it and stopBindWork stops it, and both need it
        // non-null.
        bindTimer = new BindTimer(progressMax);

        loadingHelper = new BindHelper(activity);
        String country = xmSystem.xmGetUserLoginCountry();
        // An empty login country falls back to "CN" before the checker used by checkManufacturer
        // is created.
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        countryChecker = CountryCheckerFactory.create(getContext(), country);

        isReconnect = app.isReconnecting();

        // refreshDeviceList polls this same monitor later; with no monitor, devices stays null and
        // findCameraIdByUuid returns 0.
        devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor != null) {
            devices = devMonitor.getDevices();
        }

        // Called last because the timer, the worker and the messages they trigger use the fields
        // set above.
        startWaiting();
    }

    /**
     * Runs the blocking SDK calls and the sleep-based polling off the main thread. Results come
     * back through bindListener, Handler messages or runOnUiThread.
     */
    private class BindWorkThread extends Thread {

        public BindWorkThread() {

        }

        @Override
        public void run() {
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // The current Wi-Fi network's gateway becomes the camera address used by the SDK calls
            // below and by checkNetworkStatus.
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            XmBindInfo apBindInfo = bindHost.getData();
            // deviceType 3 stores the gateway after IpAddressConverter.convert; every other type
            // stores the raw DhcpInfo int.
            if (bindHost.getBindRequest().deviceType == 3) {
                int ip = IpAddressConverter.convert(dhcpInfo.gateway);
                apBindInfo.bindIpInt = ip;
            } else {
                apBindInfo.bindIpInt = dhcpInfo.gateway;
            }
            new StringBuilder().append("beginIpcApWork apBindInfo: ").append(new DeviceInfoFormatter().format(apBindInfo));

            new StringBuilder().append("apBindInfo.ap_adding_ver: ").append(apBindInfo.ap_adding_ver);
            // Adding version 1 needs the account identity: app_ack starts at 0, and the current
            // user name and session id are attached.
            if (apBindInfo.ap_adding_ver == 1) {
                apBindInfo.app_ack = 0;
                apBindInfo.padding = "0";
                apBindInfo.user_name = XmSdkManager.getInstance().xmGetCurAccount().getmUsername();
                apBindInfo.session = xmSystem.XmGetSessionId();
                new StringBuilder().append("apBindInfo.session: ").append(apBindInfo.session);
                new StringBuilder().append("apBindInfo.session: ").append(apBindInfo.session);
            }

            // The listener is attached before any work starts, so the addedSuccess, addErr and
            // other callbacks reach this fragment.
            binderManager = xmSystem.xmGetBinderManager();
            binderManager.setOnBindListener(bindListener);
            if (isReconnect) {
                // The filter returns false only for the uuid being reconnected. With uuid "A"
                // pending, filter("A") is false and filter("B") is true; with no pending uuid,
                // every call returns true.
                binderManager.setDeviceFilter(new IDeviceBindFilter() {
                    @Override
                    public boolean filter(String uuid) {
                        String tmpUuid = app.getReconnectingUuid();
                        return TextUtils.isEmpty(tmpUuid) || !uuid.equals(tmpUuid);
                    }
                });
            }

            // Way 6 passes 2 as the last argument and drives the follow-up itself; every other way
            // passes 1 and relies on the bindListener callbacks.
            if (bindWay == 6) {
                boolean res = binderManager.beforeIpcApWork(getContext(), apBindInfo, 2);
                if (res) {
                    // Version 0 polls the camera and then begins work. Version 1 repeats the call
                    // with app_ack set to 1 and then waits for the account's rights record to
                    // change.
                    if (apBindInfo.ap_adding_ver == 0) {
                        handleNetworkCheckResult(apBindInfo);
                    } else if (apBindInfo.ap_adding_ver == 1) {
                        apBindInfo.app_ack = 1;
                        res = binderManager.beforeIpcApWork(getContext(), apBindInfo, 2);

                        waitForUserRightUpdate();
                    }
                } else {
                    // showConnectFail posts its dialog to the UI thread, which is why it can be
                    // called from this worker.
                    stopBindWork();
                    showConnectFail();
                }
            } else {
                boolean res = binderManager.beforeIpcApWork(getContext(), apBindInfo, 1);
                if (!res) {
                    stopBindWork();
                    showConnectFail();
                }
            }
        }
    }

    /**
     * stopped and mSetTime are reset before the timer starts, so the first tick reports
     * progressMax - 1; the prompt text is set through runOnUiThread.
     */
    private void startWaiting() {

        stopped = false;
        mSetTime = 0;
        bindTimer.startLoop(1 * 1000, true);

        bindThread = new BindWorkThread();
        bindThread.start();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.showWaitPrompt();
            }
        });
    }

    /**
     * Reached from refreshDeviceList once the bound uuid shows up; that caller has already run
     * stopBindWork. On reconnect, the monitor reloads and message 11 returns to main. Otherwise
     * the device is saved, its cloud info refreshes after 2000 ms, the result is set to 1 and the
     * version flow starts.
     */
    private void handleAddedSuccess(XmDevice device) {

        Logger.log("123456", "addedSuccess");
        WifiConfigHelper.reset(getContext());

        if (binderManager != null) {
            binderManager.exitAllWork();
        }

        IXmInfoManager mgr = xmSystem.xmGetInfoManager(device.getmCameraId());
        if (mgr != null) {
            mgr.xmResetCacheStates();
        }

        if (isReconnect) {
            DeviceMonitor monitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
            if (monitor != null) {
                monitor.reload();
            }
            sendMessage(11, null);
            BindLogger.showLong(getContext(), R.string.reconnect_camera_suc);
        } else {
            WifiConfigHelper.saveAddedDevice(device);

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mgr != null) {
                        mgr.updateCloudInfoBackGround(device);
                    }
                }
            }, 2000);
            activity.setResult(1);
            handleDeviceReady(device);

            // Devices with Feature_Brightness_A get brightness 0 through setBrightness.
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())) {
                setBrightness(device.getmCameraId(), 0);
            }
        }
    }

    /**
     * Clears the saved Wi-Fi setup, opens the failure screen and finishes the host.
     */
    private void gotoFailureActivity() {
        WifiConfigHelper.reset(getContext());
        startActivity(new Intent(getContext(), AddDeviceConfigFailuredActivity.class));
        activity.finish();
        activity.overrideEnterAnim();
    }

    /**
     * Worker-thread loop that polls XmGetUserRightABS once a second until its last modify time is
     * newer than the value stored under "ABS_LAST_MODIFY_TIME" plus the user name. Example: with
     * 100 stored, a record of 100 keeps waiting and a record of 105 starts refreshDeviceList. Only
     * a newer record or bindCancelled ends it; a null record or an interrupt just repeats the
     * check.
     */
    private void waitForUserRightUpdate() {

        int count = 0;
        while (!bindCancelled) {
            count += 1;
            try {
                XmUserRightABS absInfo = xmSystem.XmGetUserRightABS();
                if (absInfo == null) {
                    Thread.sleep(1000L);
                    continue;
                }

                int lastModifyTime = PrefsHelper.getInt(activity,
                        "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername());
                new StringBuilder().append("count: ").append(count).append(", localTime:").append(lastModifyTime)
                        .append(", XmUserRightABS time:").append(absInfo.getLast_modify_time());
                new StringBuilder().append("checkBindResult count: ").append(count).append(", localTime:")
                        .append(lastModifyTime).append(", XmUserRightABS time:").append(absInfo.getLast_modify_time());
                if (absInfo.getLast_modify_time() > lastModifyTime) {
                    refreshDeviceList();
                    return;
                }

                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker. Result 1 begins SDK work right there, while results 2 to 5 hop to the UI
     * thread to stop work and show a dialog. 2 and 5 share the network-switch dialog, and 0
     * (cancelled) does nothing.
     */
    private void handleNetworkCheckResult(XmBindInfo apBindInfo) {

        int checkResult = checkNetworkStatus();
        switch (checkResult) {
            case 1:
                boolean rres = binderManager.beginIpcApWork(getContext(), apBindInfo, 2);
                break;
            case 3:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopBindWork();
                        showWifiPasswordError();
                    }
                });
                break;
            case 4:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopBindWork();
                        showBindFailedReset();
                    }
                });
                break;
            case 2:
            case 5:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopBindWork();
                        showNetworkSwitchFailed();
                    }
                });
                break;
        }
    }

    /**
     * Sets the stop flags and leaves the SDK work on a background task, with the loading indicator
     * shown around it. exitAllWork is skipped while BindWorkThread has not yet assigned
     * binderManager.
     */
    private void stopBindWork() {

        // The flags change inside doInBackground, so they are not yet set when stopBindWork
        // returns; the loops and the timer see them a moment later.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The flags are written before exitAllWork, so the loops and the timer see the
                // cancel without waiting for the SDK exit.
                bindCancelled = true;
                stopped = true;
                mSetTime = 0;
                bindTimer.stopLoop();
                if (binderManager != null) {
                    binderManager.exitAllWork();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                activity.hideLoading();
            }
        }.execute();
    }

    /**
     * The message goes to FragmentHandler, which drops it if the fragment is gone or hidden.
     */
    private void sendMessage(int messageId, Object obj) {

        Message msg = handler.obtainMessage();
        msg.what = messageId;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Worker-thread loop that asks the monitor for a full refresh every 3000 ms and scans each
     * answer for bindHost's uuid; a match runs stopBindWork and then handleAddedSuccess. Errors
     * are ignored and the next round retries. The loop stops once bindCancelled turns true, which
     * stopBindWork sets asynchronously.
     */
    private void refreshDeviceList() {

        while (!bindCancelled) {
            try {
                devMonitor.refreshAll(new OnXmListener<List<XmDevice>>() {
                    @Override
                    public void onSuc(List<XmDevice> list) {
                        new StringBuilder().append("Device add refresh onSuc info: ")
                                .append(new DeviceInfoFormatter().format(list));
                        new StringBuilder().append("refreshAll onSuc uuid: ").append(bindHost.getData().uuid);
                        new StringBuilder().append("refreshAll onSuc info: ")
                                .append(new DeviceInfoFormatter().format(list));
                        for (XmDevice xmDevice : list) {
                            if (xmDevice.getmUuid().equals(bindHost.getData().uuid)) {
                                stopBindWork();
                                handleAddedSuccess(xmDevice);
                            }
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                    }
                });
                Thread.sleep(3000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    // 返回指定UUID设备的cameraId，找不到时返回0
    private int findCameraIdByUuid(String uuid) {

        int childId = 0;
        if (devices != null && devices.size() > 0) {
            // The scan has no break, so when uuids repeat, the last matching entry's camera id is
            // returned.
            for (MdXmDevice mdXmDevice : devices) {
                if (mdXmDevice.getDevInfo().getmUuid().equals(uuid)) {
                    childId = mdXmDevice.getDevInfo().getmCameraId();
                }
            }
        }
        return childId;
    }

    private boolean isStopped() {
        return stopped;
    }

    // 0: 已取消, 1: 账号验证通过, 2: 账号验证失败, 3: 路由器密码错误, 4: 设备添加状态异常, 5: 设备MAC不匹配
    private int checkNetworkStatus() {

        XmBindInfo apBindInfo = bindHost.getData();
        int res = 0;
        int gateway = apBindInfo.bindIpInt;
        int count = 0;
        // Up to 20 attempts, one second apart, while not cancelled. Codes 1, 3 and 5 stop the loop
        // at once; 2 and 4 are retried, and the last attempt's value is returned. Example: 20
        // attempts that each report a matching MAC without a password error return 4.
        while (!bindCancelled && count < 20) {
            try {
                // Params are fetched only when the connection check succeeds; otherwise params
                // stays null and the account path runs, calling VerifyNetwork with the current
                // user name and encoded password.
                boolean bres = XmSdkManager.getInstance().XmCheckConnectIPCServer(gateway, 23456);
                XmDevParamsFromAp params = null;
                if (bres) {
                    params = XmSdkManager.getInstance().XmGetIpcMacAndDevType(gateway);
                }
                if (params == null) {
                    String username = XmSdkManager.getInstance().xmGetCurAccount().getmUsername();
                    String psw = XmSdkManager.getInstance().xmGetCurAccount().getmPsw();

                    xmVerifyAccountREQ verifyAccountREQ = new xmVerifyAccountREQ();
                    verifyAccountREQ.setUser_name(username);
                    verifyAccountREQ.setPass(PasswordEncoder.encode(psw));
                    boolean result = XmSdkManager.getInstance().VerifyNetwork(verifyAccountREQ);
                    if (result) {
                        res = 1;
                        break;
                    }

                    res = 2;
                } else {
                    // A missing MAC, or one not equal to the bound uuid, stops the loop at once
                    // with 5.
                    if (params.getMac() == null || !params.getMac().equals(apBindInfo.uuid)) {
                        new StringBuilder().append("checkNetwork_params.getMac(): ").append(params.getMac());
                        new StringBuilder().append("checkNetwork_apBindInfo.uuid: ").append(apBindInfo.uuid);
                        res = 5;
                        break;
                    }
                    new StringBuilder().append("checkNetwork_params.getMac(): ").append(params.getMac());
                    new StringBuilder().append("checkNetwork_apBindInfo.uuid: ").append(apBindInfo.uuid);
                    new StringBuilder().append("checkNetwork_params.getWcs_status(): ")
                            .append(params.getAp_adding_status());
                    // The adding status is compared with the ordinal of AAS_ROUTER_PASSWORD_ERR,
                    // so the order of the ApAddingStatus constants must match the values the
                    // device reports.
                    if (params.getAp_adding_status() == ApAddingStatus.AAS_ROUTER_PASSWORD_ERR.ordinal()) {
                        res = 3;
                        break;
                    }

                    res = 4;
                }

                Thread.sleep(1000L);
                count += 1;
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // A cancel overrides whatever the loop found and gives 0.
        if (bindCancelled) {
            res = 0;
        }

        return res;
    }

    /**
     * Shows loading, works out needUnion and a start delay, then on the UI handler fetches the
     * camera's info manager again. It queries the version with CameraVersionListener, which
     * carries needUnion forward.
     */
    private void handleDeviceReady(final XmDevice dev) {

        activity.showLoading();
        new StringBuilder().append("xmCheckFeature ipc ap: ").append(new DeviceInfoFormatter().format(dev));
        boolean needUnion = false;
        long delayMs = 0;
        int devType = dev.getmDevType();
        // Only devType 2 can need union: a zoom camera never does, and otherwise Feature_360union
        // decides. Example: devType 2 with no zoom and with 360union and lens-rotate gives union
        // true and a 3000 ms delay.
        if (devType == 2) {
            boolean fix_camera = xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, dev.getmCameraId());
            if (!fix_camera) {
                needUnion = xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, dev.getmCameraId());
            }

            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, dev.getmCameraId())) {
                // The version query waits 3 s on lens-rotate cameras.
                delayMs = 3000;
            }
        }

        final boolean union = needUnion;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cached manager is removed before it is fetched again and its states are
                // reset; a null manager skips the version query.
                xmSystem.reMoveInfoManager(dev.getmCameraId());
                final IXmInfoManager mgr = xmSystem.xmGetInfoManager(dev.getmCameraId());
                if (mgr != null) {
                    mgr.xmResetCacheStates();
                    mgr.xmGetCameraVersion(new CameraVersionListener(BindIpcApStartFragment.this, mgr, dev, union));
                }
            }
        }, delayMs);
    }

    /**
     * needUnion routes through setEncryption, which navigates from its own callback. Otherwise
     * loading is hidden, and NVR devices get message 12 with the camera id while others get 11.
     */
    private void goToUnionOrBack(boolean needUnion, boolean isNvr, int cameraId) {

        Logger.log("BindIpcApStartFragment", "time2:" + System.currentTimeMillis());
        if (needUnion) {
            setEncryption(isNvr, cameraId);
        } else {
            activity.hideLoading();
            if (isNvr) {
                sendMessage(12, cameraId);
            } else {
                sendMessage(11, null);
            }
        }
    }

    /**
     * brightness is on the app scale and converted by XmLedBright for the device; mode 100 is sent
     * with a six-slot values array holding the value in slot 0. Both callbacks are empty, so the
     * outcome is not reported.
     */
    private void setBrightness(int cameraId, int brightness) {

        int ipcBrightness = XmLedBright.tranBrightnessApp2Ipc(brightness);
        XmLedBright ledBright = new XmLedBright();
        ledBright.setMode(100);
        ledBright.setValue(ipcBrightness);

        int[] values = new int[6];
        values[0] = ipcBrightness;
        ledBright.setValues(values);

        IXmInfoManager mgr = xmSystem.xmGetInfoManager(cameraId);
        mgr.xmSetLmParam(ledBright, new OnXmSimpleListener() {
            @Override
            public void onSuc() {

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }
        });
    }

    /**
     * Sends level 1, type 0 and empty strings. Success and error lead to the same navigation, so a
     * failed encryption still leaves the flow; a null manager navigates at once.
     */
    private void setEncryption(final boolean isNvr, final int cameraId) {

        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        IXmInfoManager mgr = xmSystem.xmGetInfoManager(cameraId);
        if (mgr != null) {
            mgr.xmSetEncryptionInfo(encryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo errInfo) {

                    activity.hideLoading();
                    if (isNvr) {
                        sendMessage(12, cameraId);
                    } else {
                        sendMessage(11, null);
                    }
                }

                @Override
                public void onSuc() {

                    activity.hideLoading();
                    if (isNvr) {
                        sendMessage(12, cameraId);
                    } else {
                        sendMessage(11, null);
                    }
                }
            });
        } else {
            if (isNvr) {
                sendMessage(12, cameraId);
            } else {
                sendMessage(11, null);
            }
        }
    }

    /**
     * Starts the view intent only if an app can handle it, then finishes the host and returns
     * true. A false return leaves the host running so the caller can finish it.
     */
    private boolean tryOpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (IntentResolver.canResolve(getContext(), intent)) {
            startActivity(intent);
            activity.overrideEnterAnim();
            activity.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * SDK bind callbacks. addErr and addedBySelf post their work to handler, and addedByOther
     * reaches its dialog through message 7.
     */
    OnXmBindListener bindListener = new OnXmBindListener() {

        @Override
        public void onDevConnectMgrErr(String specialDevUuid) {
            // Only shows a toast; binding keeps running and the countdown keeps going.
            Logger.log("123456", "onDevConnectMgrErr");
            BindLogger.showShort(getContext(), R.string.add_failed);

        }

        @Override
        public void addedSuccess(final XmDevice dev) {

            Logger.log("123456", "addedSuccess");
            WifiConfigHelper.reset(getContext());

            if (binderManager != null) {
                binderManager.exitAllWork();
            }
            // stopBindWork also ends the countdown, and a reconnect then takes the same monitor
            // reload and message 11 route as handleAddedSuccess.
            stopBindWork();

            IXmInfoManager mgr = xmSystem.xmGetInfoManager(dev.getmCameraId());
            if (mgr != null) {
                mgr.xmResetCacheStates();
            }

            if (isReconnect) {
                DeviceMonitor monitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (monitor != null) {
                    monitor.reload();
                }
                sendMessage(11, null);

                BindLogger.showLong(getContext(), R.string.reconnect_camera_suc);
            } else {
                // A new device follows the same steps as handleAddedSuccess: save, delayed cloud
                // refresh, result 1, the version flow and, where supported, brightness 0.
                WifiConfigHelper.saveAddedDevice(dev);

                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mgr != null) {
                            mgr.updateCloudInfoBackGround(dev);
                        }
                    }
                }, 2000);

                activity.setResult(1);
                handleDeviceReady(dev);
                if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, dev.getmCameraId())) {
                    setBrightness(dev.getmCameraId(), 0);
                }
            }

        }

        @Override
        public void addErr(final String specialDevUuid, XmErrInfo errInfo) {

            Logger.log("123456", "addErr");

            // Only error code 500010 is acted on; any other addErr is ignored and the countdown
            // continues. On 500010, work stops on the handler's thread and the uuid goes to the
            // manufacturer check.
            if (errInfo.errCode == 500010L) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null) {
                            binderManager.exitAllWork();
                        }
                        stopBindWork();
                        checkManufacturer(specialDevUuid);
                    }
                });
            }
        }

        @Override
        public void addedBySelf(final String specialDevUuid, String s1) {

            Logger.log("123456", "addedBySelf");
            WifiConfigHelper.reset(getContext());

            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (binderManager != null) {
                        binderManager.exitAllWork();
                    }
                    stopBindWork();

                    // Outside a reconnect, the toast and message 11 return to main. In a
                    // reconnect, the uuid is looked up in the device snapshot. A known id whose
                    // device the SDK finds starts the version flow; a known id without an SDK
                    // device opens the rename dialog; an unknown id (0) returns to main.
                    if (!isReconnect) {
                        BindLogger.showShort(getContext(), R.string.reconnect_camera_suc);

                        sendMessage(11, null);
                    } else {
                        int cameraId = findCameraIdByUuid(specialDevUuid);
                        if (cameraId != 0) {
                            XmDevice xmDevice = xmSystem.xmFindDevice(findCameraIdByUuid(specialDevUuid));
                            if (xmDevice != null) {
                                handleDeviceReady(xmDevice);
                            } else {
                                showRenameDialog(cameraId, false, false);
                            }
                        } else {
                            BindLogger.showShort(getContext(), R.string.reconnect_camera_suc);
                            sendMessage(11, null);
                        }
                    }
                }
            });
        }

        @Override
        public void addedByOther(String specialDevUuid, String userName) {

            Logger.log("123456", "addedByOther");
            if (binderManager != null) {
                // Work is paused here; exitAllWork runs in stopBindWork and again when the user
                // quits the dialog.
                binderManager.pauseWork();
            }
            stopBindWork();
            // Message 7 has the dialog built on the handler's thread, and FragmentHandler shows it
            // only while the fragment is visible.
            sendMessage(7, new BoundByOtherInfo(specialDevUuid, userName));
        }
    };

    /**
     * Non-cancelable dialog with a single quit button. Quitting resets the saved Wi-Fi setup,
     * stops work and finishes the host with result 2 on the handler's thread.
     */
    private void showBoundByOtherDialog(BoundByOtherInfo addedByOtherInfo) {

        PwInfoDialog dlg = new PwInfoDialog(getContext());
        dlg.setCancelable(false);

        String machineName = addedByOtherInfo.name;
        String status = getString(R.string.add_device_bound_by_other) + machineName;

        dlg.hideCancelButton();
        dlg.setMessageText(status);
        dlg.setConfirmButton(R.string.add_device_quit,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        WifiConfigHelper.reset(getContext());
                        stopBindWork();
                        if (binderManager != null) {
                            binderManager.exitAllWork();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.setResult(2);
                                activity.finish();
                                activity.overrideExitAnim();
                            }
                        });
                    }
                });

        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Cancel just closes the prompt; confirm stops work and finishes the host without setting a
     * result.
     */
    private void initBackButton() {
        views.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PwInfoDialog dlg = new PwInfoDialog(getContext());
                dlg.setMessage(R.string.sure_to_quit_the_distribution_network);
                dlg.setCancelButton(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
                dlg.setConfirmButton(R.string.confirm, new ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        stopBindWork();
                        activity.finish();
                    }
                });
                dlg.show();
            }
        });
    }

    private void showAddFailedDialog() {

        PwInfoDialog dlg = new PwInfoDialog(activity);
        List<String> addTypes = ScanningQRCodeActivity2.scanAddTypes;
        // The message depends on scanAddTypes. A non-null list with fewer than 2 entries suggests
        // trying again; null, or 2 or more entries, suggests another way.
        if (addTypes != null && addTypes.size() < 2) {
            dlg.setMessage(R.string.add_fail_try_again);
        } else {
            dlg.setMessage(R.string.add_fail_try_to_other_way);
        }

        dlg.setCancelButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        dlg.setConfirmButton(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {

                // Confirm restarts binding with a new RequestBindBase, keeping deviceType 3 and
                // tagging the failed way: bindWay 1, 6 and 0 map to "Aa", "Ab" and "Ao", and other
                // values set no tag. The host then finishes with result 1.
                RequestBindBase requestData = new RequestBindBase(0);
                if (bindHost.getBindRequest().deviceType == 3) {
                    requestData.deviceType = 3;
                }
                if (bindWay == 1) {
                    requestData.setFailedWayAtLast("Aa");
                } else if (bindWay == 6) {
                    requestData.setFailedWayAtLast("Ab");
                } else if(bindWay == 0){
                    requestData.setFailedWayAtLast("Ao");
                }

                BindNavigator.startBind(activity, requestData, new BaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {

                    }
                });

                activity.setResult(1);
                activity.finish();
                activity.overrideExitAnim();
            }
        });

        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Package-private so ManufacturerErrorRunnable can call it. With needSwitchUrl, confirm opens
     * switchUrl (finishing the host when no app can handle it) and cancel goes to the failure
     * screen. Without it, a single confirm button goes to the failure screen.
     */
    final void showManufacturerError(boolean needSwitchUrl, String switchUrl, String uuid) {
        PwInfoDialog dlg = new PwInfoDialog(getContext());
        dlg.setCancelable(false);
        dlg.setMessageText(getString(R.string.add_device_err_manufacturer));

        if (needSwitchUrl) {
            dlg.setConfirmButton(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!tryOpenUrl(switchUrl)) {
                        activity.finish();
                        activity.overrideExitAnim();
                    }
                }
            });
            dlg.setCancelButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    gotoFailureActivity();
                }
            });
        } else {
            dlg.hideCancelButton();
            dlg.setConfirmButton(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    gotoFailureActivity();
                }
            });
        }

        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    private void checkManufacturer(String uuid) {

        // Loading is shown before the check, and ManufacturerCallback hides it when the checker
        // answers.
        activity.showLoading();
        if (countryChecker == null) {
            return;
        }

        countryChecker.check(uuid, new ManufacturerCallback(this, uuid));
    }

    /**
     * Can be called from the worker because it posts to the UI thread; nothing is shown unless the
     * fragment is visible. Confirm restarts binding tagged "Aa" for bindWay 1 and "Ab" for any
     * other way, then finishes with result 1.
     */
    private void showConnectFail() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
 
                if (isVisible()) {
                    PwInfoDialog dlg = new PwInfoDialog(activity);
                    dlg.setTitleRes(R.string.dialog_title)
                            .setMessage(R.string.iot_connect_fail)
                            .setConfirmButtonText(AppContextHolder.getInstance().getContext().getResources().getString(R.string.confirm), new ConfirmListener() {
                                @Override
                                public void onConfirm() {

                                    RequestBindBase requestData = new RequestBindBase(0);
                                    if (bindHost.getBindRequest().deviceType == 3) {
                                        requestData.deviceType = 3;
                                    }
                                    if (bindWay == 1) {
                                        requestData.setFailedWayAtLast("Aa");
                                    } else {
                                        requestData.setFailedWayAtLast("Ab");
                                    }

                                    BindNavigator.startBind(activity, requestData, new BaseActivity.ActivityResultCallback() {
                                        @Override
                                        public void onResult(int requestCode, int resultCode, Intent data) {

                                        }
                                    });

                                    activity.setResult(1);
                                    activity.finish();
                                    activity.overrideExitAnim();
                                }
                            });
                    dlg.setOutsideCancelable(false);
                    dlg.show();
                }

            }
        });
    }

    /**
     * Confirm opens the system Wi-Fi settings and closes the dialog; the fragment stays open with
     * work already stopped.
     */
    private void showNetworkSwitchFailed() {

        PwInfoDialog dlg = new PwInfoDialog(activity);
        dlg.setMessage(R.string.network_switch_failed);
        dlg.hideCancelButton();
        dlg.setConfirmButton(R.string.app_msg_ok, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ConnectivityUtils.openWifiSettings(getContext());
                        dlg.dismiss();
                    }
                });
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Confirm hands control to the host's last() step and closes the dialog.
     */
    private void showWifiPasswordError() {

        PwInfoDialog dlg = new PwInfoDialog(activity);
        dlg.setMessage(R.string.wifi_password_error);
        dlg.hideCancelButton();
        dlg.setConfirmButton(R.string.app_msg_ok, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        bindStepCallback.last();
                        dlg.dismiss();
                    }
                });
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Confirm closes the dialog and finishes the host.
     */
    private void showBindFailedReset() {
        PwInfoDialog dlg = new PwInfoDialog(activity);
        dlg.setMessage(R.string.bind_failed_need_reset);
        dlg.hideCancelButton();
        dlg.setConfirmButton(R.string.app_msg_ok, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dlg.dismiss();
                        activity.finish();
                    }
                });
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Package-private so helper classes in this package can open it. The dialog opens with an
     * empty name; cancel or a blank name skips renaming, and every path ends in goToUnionOrBack.
     */
    final void showRenameDialog(final int cameraId, final boolean isNvr, final boolean needUnion) {
        final RenameDialog dlg = new RenameDialog(activity, "", cameraId);
        dlg.setListeners(new DialogCancelListener() {

            @Override
            public void onCancel() {

                activity.hideLoading();
                goToUnionOrBack(needUnion, isNvr, cameraId);
            }
        }, new ConfirmListener() {
            @Override
            public void onConfirm() {
                String name = dlg.getName();
                if (StringUtils.isNotBlank(name)) {
                    renameDevice(cameraId, isNvr, needUnion, name);
                } else {
                    goToUnionOrBack(needUnion, isNvr, cameraId);
                }
            }
        });
        dlg.show();
    }

    /**
     * Both outcomes continue to goToUnionOrBack, so a failed rename does not stop navigation. The
     * failure toast appears only when handleCommonError does not handle the error.
     */
    private void renameDevice(final int cameraId, final boolean isNvr, final boolean needUnion, String newName) {

        activity.showLoading();

        Logger.log("BindIpcApStartFragment", "time1:" + System.currentTimeMillis());
        IXmInfoManager mgr = xmSystem.xmGetInfoManager(cameraId);
        mgr.xmModifyDeviceName(newName, new OnXmSimpleListener() {
            @Override
            public void onSuc() {

                activity.hideLoading();
                goToUnionOrBack(needUnion, isNvr, cameraId);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

                activity.hideLoading();
                if (!activity.handleCommonError(errInfo.errId, errInfo.errCode)) {
                    BindLogger.showLong(getContext(), R.string.rename_dev_fail);
                }

                goToUnionOrBack(needUnion, isNvr, cameraId);
            }
        });
    }
}
