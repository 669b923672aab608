/*
 * Drives the camera-binding screen: it hands Wi-Fi credentials to the binder manager, counts down
 * through a connect phase and then a send phase, and reacts to bind outcomes. onViewCreated starts
 * the binder work and the 50-tick connecting timer. When that timer runs out, or the user taps
 * next, step 8 either sends a local account to the wired tip page or starts the 70-tick
 * configuring timer, whose end means timeout. BindListener callbacks, Wi-Fi changes and both
 * timers feed numbered steps through sendStep into FragmentHandler, which does the UI work and
 * finishes the host with a result code. Every pause or resume must cover both the binder work and
 * the timer that the sending flag selects. After a device is added, a firmware version query, an
 * optional rename and encryption lead to step 11 or step 12.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.AddDeviceListener;
import com.pelrelio.activity.addDevice.AddDeviceSetPswActivity;
import com.pelrelio.activity.addDevice.BoundByOtherInfo;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.DateFormatUtil;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmEncryption;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.model.XmLedBright;
import com.xmcamera.core.model.XmLinkType;
import com.xmcamera.core.model.XmTimezone;
import com.xmcamera.core.sysInterface.IDeviceBindFilter;
import com.xmcamera.core.sysInterface.IXmBinderManager;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.OnXmBindListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import e7.WifiConfigHelper;
import hb.BindLogger;
import utils.IntentResolver;
import hb.StringUtils;
import threads.ThreadUtils;
import logging.Logger;
import m8.CountryChecker;
import m8.CountryCheckerFactory;
import mb.LoopTimer;
import monitor.DeviceMonitor;
import monitor.MonitorRegistry;
import qa.Analytics;
import qa.AnalyticsCategory;
import qa.AnalyticsEvent;
import z3.DeviceInfoFormatter;

public class BindIpcSmartConfigStartFragment extends BaseFragment {



    // ui handler
    private Handler handler = new FragmentHandler(this);

    //base mamager
    private IXmBinderManager binderManager;

    /**
     * Built in onViewCreated for the login country, falling back to CN; checkDeviceManufacturer
     * stops when it is null.
     */
    private CountryChecker countryChecker;

    //connect wifi
    private WifiStateBroadcastReciever wifiStateReceiver;
    /**
     * Shown by step 0 when Wi-Fi turns off or disconnects; its only button finishes the host with
     * result 3.
     */
    private PwInfoDialog wifiChangedDialog;
    //view
    private TextView tipView;
    private Button nextButton;
    /**
     * Counts down, starting at 50 in the connect phase and at 70 in the send phase.
     */
    private PwRoundProgressBar progressBar;

    //timer
    private LoopTimer connectingTimer, configuringTimer;

    /**
     * Compared with retryCount in VersionCheckListener.onErr. With 3, errors retry while
     * retryCount is 0 to 3, which gives four retries, and the fifth failure opens the rename
     * dialog.
     */
    int maxRetries = 3;
    /**
     * Incremented by RetryVersionCheckTask for each retry it schedules.
     */
    int retryCount;


    // 是否本地绑定
    private boolean localAccount;

    // 是否在密钥下发阶段
    private boolean sending = false;

    // reconnecting an already bound device
    private boolean reconnecting = false;

    // Outer callback listener
    AddDeviceListener hostCallback;

    /**
     * Assigned in onAttach; supplies the XmBindInfo (ssid, password, bind type) that onViewCreated
     * starts work with.
     */
    AddDeviceActivity host;
    //pause by lifecycle
    private boolean pausedByStop = false;

    private int retryLimit = 3;

    //是否触发了绑定监听
    private boolean selfAddHandled = false;

    // bind work exited after a device was added
    private boolean workExited = false;


    private BindListener bindListener = new BindListener();

    /**
     * Time binding began, in ms; addedSuccess logs the analytics finish only when 10 s or more
     * have passed since then.
     */
    private long startTime = 0;

    /**
     * Ticks elapsed in the current phase, shared by both timers. It is reset to 0 when the send
     * phase starts but not on pause or resume, so a resumed timer continues its countdown.
     */
    private int elapsedTicks = 0;

    //退出二次确认
    private boolean quitConfirmed = false;
    private boolean quitRequested = false;
    /**
     * Device list taken from the monitor in initViews and searched by findCameraIdByUuid.
     */
    private List<MdXmDevice> devices;
    private DeviceMonitor devMonitor;

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive. Messages
     * that arrive after the fragment is collected are dropped.
     */
    private static class FragmentHandler extends Handler {

        WeakReference<BindIpcSmartConfigStartFragment> fragmentRef;

        FragmentHandler(BindIpcSmartConfigStartFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
            // Steps: 0 Wi-Fi lost, 1 send-phase timeout, 3 progress tick, 4 config failure, 5
            // password page, 7 bound by another account, 8 connect phase over, 11 done, 12 done
            // and open the union page.
            switch (msg.what) {
                case 0:
                    // Pauses binder work and the current timer before showing the dialog, so
                    // nothing counts down while it waits for the user.
                    fragmentRef.get().binderManager.pauseWork();
                    fragmentRef.get().pauseTimers();
                    fragmentRef.get().wifiChangedDialog.show();

                    // Wifi Changed
                    break;
                case 1:
                    // Config timeout
                    Toast.makeText(fragmentRef.get().activity, R.string.add_device_failured, Toast.LENGTH_SHORT).show();
                    // Starts the failure page for a result with request code 0, then finishes the
                    // host with result 2 and releases its bind state.
                    Intent intent = new Intent(fragmentRef.get().activity, AddDeviceConfigFailuredActivity.class);
                    fragmentRef.get().startActivityForResult(intent, 0);

                    fragmentRef.get().activity.setResult(2);
                    fragmentRef.get().activity.finish();
                    fragmentRef.get().activity.releaseBindState();
                    Analytics.logFinish(AnalyticsCategory.AddDev, true);
                    break;
                case 3:
                    // Countdown update
                    if (msg.arg2 == 9 && fragmentRef.get().sending) break;
                    // Ticks tagged with arg2 9 come from the connecting timer. Once sending is
                    // set, any still queued are skipped so they do not overwrite the 70-step bar;
                    // ticks tagged 10 from the configuring timer pass. arg1 is the count left,
                    // e.g. 50 - 12 = 38 after twelve connect ticks.
                    fragmentRef.get().progressBar.setProgress(msg.arg1);
                    break;
                case 4:
                    // Config failed callback
                    Toast.makeText(fragmentRef.get().activity, R.string.add_device_failured, Toast.LENGTH_SHORT).show();
                    Intent intent1 = new Intent(fragmentRef.get().activity, AddDeviceConfigFailuredActivity.class);
                    fragmentRef.get().activity.startActivity(intent1);

                    fragmentRef.get().activity.finish();
                    fragmentRef.get().activity.releaseBindState();
                    break;
                case 5:
                    // msg.obj carries the device, passed as Serializable under the key xmdevice;
                    // the host then finishes with result 1.
                    Intent intent2 = new Intent(fragmentRef.get().activity, AddDeviceSetPswActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xmdevice", (Serializable) msg.obj);
                    intent2.putExtras(bundle);
                    fragmentRef.get().activity.startActivity(intent2);
                    fragmentRef.get().activity.setResult(1);
                    fragmentRef.get().activity.finish();
                    fragmentRef.get().activity.releaseBindState();
                    break;
                case 7:
                    BoundByOtherInfo info = (BoundByOtherInfo) msg.obj;
                    fragmentRef.get().showBoundByOther(info);
                    //addedByOther
                    break;
                case 8:
                    // Reached when the connect countdown hits 50 ticks or when next is tapped.
                    if (fragmentRef.get().localAccount) {
                        fragmentRef.get().goToWiredTip();
                    } else {
                        fragmentRef.get().switchToSendPhase();
                    }
                    break;
                case 11:
                    // Plain success: result 1, and the host's temporary bind state is cleared.
                    fragmentRef.get().activity.setResult(1);
                    fragmentRef.get().activity.finish();
                    fragmentRef.get().activity.clearTempState();
                    break;
                case 12:
                    fragmentRef.get().activity.setResult(1);
                    fragmentRef.get().activity.finish();

                    Intent intent3 = new Intent(fragmentRef.get().activity, GotoUnionActivity.class);
                    intent3.putExtra("isFromAddFinish",true);
                    // msg.obj must be an Integer camera id; sendStep(12, cameraId) boxes it.
                    intent3.putExtra("device_camera_id", ((Integer) msg.obj).intValue());
                    fragmentRef.get().activity.startActivity(intent3);

                    fragmentRef.get().activity.clearTempState();
                    break;
            }
        }
    }

    /**
     * Ends all binder work and the connect countdown, then opens the wired tip page with request
     * 8, which onActivityResult handles.
     */
    private void goToWiredTip() {
        if (binderManager != null) {
            binderManager.exitAllWork();
        }
        if (connectingTimer != null) {
            connectingTimer.stop();
        }
        startActivityForResult(new Intent(getContext(), AddDeviceByWiredTipActivity.class), 8);
    }

    /**
     * Returns the camera id of the last device in the snapshot whose uuid matches. It returns 0
     * when the list is null or empty or has no match, and addedBySelf treats 0 as not found.
     */
    private int findCameraIdByUuid(String targetUuid) {
        int result = 0;
        if (devices != null && devices.size() > 0) {
            for (MdXmDevice device : devices) {
                XmDevice dev = device.getDevInfo();
                if (dev.getmUuid().equals(targetUuid)) {
                    result = dev.getmCameraId();
                }
            }
        }
        return result;
    }


    /**
     * Shows loading and queries the firmware version; the result arrives in VersionCheckListener.
     * For lens-rotate devices the query is delayed by 3 seconds.
     */
    final void fetchCameraVersion(final XmDevice device) {
        activity.showLoading();
        new StringBuilder().append("xmCheckFeature smart config: ").append(new DeviceInfoFormatter().format(device));

        // isShake is true only for device type 2 without zoom but with 360union; later it selects
        // step 12 over step 11.
        boolean isShake = false;
        long delayMs = 0;
        if (device.getmDevType() == 2) {
            if (!xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, device.getmCameraId())) {
                if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, device.getmCameraId())) {
                    isShake = true;
                }
            }

            // Lens-rotate devices of type 2 wait 3000 ms before the query; all others post it with
            // a delay of 0.
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, device.getmCameraId())) {
                delayMs = 3000;
            }
        }


        final boolean shake = isShake;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes the camera's info manager, obtains it again and clears its cache states
                // before querying the version. If no manager comes back, nothing is queried.
                xmSystem.reMoveInfoManager(device.getmCameraId());
                IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
                if (infoManager != null) {
                    infoManager.xmResetCacheStates();
                    infoManager.xmGetCameraVersion(new VersionCheckListener(BindIpcSmartConfigStartFragment.this, device, shake));
                }
            }
        }, delayMs);
    }

    /**
     * Final step after an add. When needEncryption is set, encryption is applied first; in either
     * case a shake device goes to step 12 with its camera id, and others go to step 11.
     */
    private void goToUnionOrBack(boolean needEncryption, final boolean shake, final int cameraId) {
        if (needEncryption) {
            setEncryptionThenGoOn(shake, cameraId);
        } else {
            if (shake)
                sendStep(12, cameraId);
            else
                sendStep(11, null);
        }
    }

    /**
     * Opens url only if some activity resolves the view intent, then finishes with result 6.
     * Otherwise it returns false so the caller chooses its own exit.
     */
    private boolean tryOpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        if (IntentResolver.canResolve(getContext(), it)) {
            activity.startActivity(it);
            activity.setResult(6);
            activity.finish();
            return true;
        }
        return false;
    }

    //退出确认
    private void showQuitConfirm() {
        //退出时先暂停
        if (binderManager != null)
            binderManager.pauseWork();
        pauseTimers();
        // 弹框
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        //点空白，或者点back，再弹出的对话框消失后继续
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A confirmed quit sets quitRequested, so the dismiss that follows does not
                // restart work that exitAllWork just ended.
                if (quitRequested) return;
                if (binderManager != null)
                    binderManager.continueWork();
                resumeTimers();
            }
        });
        String quit = AppContextHolder.getInstance().getContext().getResources().getString(R.string.add_device_quit);
        dialog.setOkText(quit, new ConfirmListener() {
            @Override
            public void onConfirm() {
                activity.setResult(7);
                if (binderManager != null)
                    binderManager.exitAllWork();
                quitRequested = true;
                activity.finish();
            }
        });
        dialog.setCancelText(R.string.add_device_continue, new DialogCancelListener() {
            @Override
            public void onCancel() {
                if (binderManager != null)
                    binderManager.continueWork();
                resumeTimers();
            }
        });
        dialog.setContent(R.string.add_device_config_back);
        dialog.show();
    }

    /**
     * Binds the views and creates the receiver, binder manager, timers and Wi-Fi dialog.
     * onViewCreated calls it after localAccount is set, because the next button depends on that
     * flag, and before register and beginWork, which use what it creates.
     */
    private void initViews() {
        ((TextView) findViewById2(R.id.tv_bar_title)).setText(R.string.add_device_set_camera);
        tipView = (TextView) findViewById2(R.id.add_device_config_tip);
        nextButton = (Button) findViewById2(R.id.btn_dingdong_next);
        nextButton.setOnClickListener(this);
        if (localAccount) {
            nextButton.setVisibility(View.VISIBLE);
        }
        TextView quitButton = (TextView) findViewById2(R.id.add_device_heard_fail);
        quitButton.getPaint().setFlags(quitButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
        quitButton.setOnClickListener(this);
        findViewById2(R.id.btn_bar_back).setOnClickListener(this);
        progressBar = (PwRoundProgressBar) findViewById2(R.id.add_device_config_progress);
        // The bar starts full at 50 and is reversed; the connecting timer then sets it to 50 minus
        // the ticks elapsed.
        progressBar.setMax(50);
        progressBar.setProgress(50);
        progressBar.setReverse(true);

        // 连接wifi和倒计时
        wifiStateReceiver = new WifiStateBroadcastReciever(getContext());
        wifiStateReceiver.setListener(new WifiStateChangeListener());
        binderManager = xmSystem.xmGetBinderManager();
        // The bind listener is attached here, before onViewCreated starts any binder work.
        binderManager.setOnBindListener(bindListener);
        connectingTimer = new ConnectingTimer();
        configuringTimer = new ConfiguringTimer();
        //初始化wifi切换提示窗
        wifiChangedDialog = new PwInfoDialog(getContext());
        // Not cancelable and with no cancel button, so losing Wi-Fi can only end the flow through
        // OK, with result 3.
        wifiChangedDialog.setCancelable(false);
        wifiChangedDialog.hideCancelButton();
        wifiChangedDialog.setContent(R.string.add_device_wifi_changed);
        wifiChangedDialog.setOkText(null, new ConfirmListener() {
            @Override
            public void onConfirm() {
                //wifi取消，添加失败
                activity.setResult(3);
                activity.finish();
                activity.clearTempState();
            }
        });
        // The device list is taken once here. A null monitor leaves devices null, and lookups then
        // return 0.
        devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor != null)
            devices = devMonitor.getDevices();
    }

    public static BindIpcSmartConfigStartFragment newInstance() {
        return new BindIpcSmartConfigStartFragment();
    }

    /**
     * Works like showQuitConfirm, but exits all work on a background thread behind a loading view
     * and finishes with result 6. The dialog is shown only while the activity is not destroyed or
     * finishing.
     */
    private void showBackDialog() {
        // Cleared each time, so a confirm from an earlier dialog cannot block resuming.
        quitConfirmed = false;
        pauseTimers();
        if (binderManager != null) {
            binderManager.pauseWork();
        }
        final PwInfoDialog dialog = new PwInfoDialog(getContext());

        //点空白，或者点back，再弹出的对话框消失后继续
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (quitConfirmed) return;
                if (binderManager != null)
                    binderManager.continueWork();
                resumeTimers();
            }
        });

        String quit = AppContextHolder.getInstance().getContext().getResources().getString(R.string.add_device_quit);
        dialog.setOkText(quit, new ConfirmListener() {
            @Override
            public void onConfirm() {
                quitConfirmed = true;
                activity.showLoading();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null)
                            binderManager.exitAllWork();
                        activity.hideLoading();
                        // finish is posted back through uiHandler because this code runs on the
                        // worker thread.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.setResult(6);
                                activity.finish();
                            }
                        });
                    }
                }).start();
            }
        });

        String continueStr = AppContextHolder.getInstance().getContext().getResources().getString(R.string.add_device_continue);
        dialog.setCancelText(continueStr, new DialogCancelListener() {
            @Override
            public void onCancel() {
                resumeTimers();
            }
        });
        dialog.setContent(R.string.add_device_config_back);
        if (!activity.isDestroyedOrFinishing()) {
            dialog.show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            activity.setResult(2);
            activity.finish();
        }
        if (requestCode == 8) {
            if (resultCode == 50) {
                activity.finish();
            } else {
                switch (resultCode) {
                    case 101:
                    case 102:
                    case 103:
                        activity.setResult(101);
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            host = (AddDeviceActivity) activity;
            hostCallback = (AddDeviceListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            showBackDialog();
        } else if (id == R.id.add_device_heard_fail) {
            //退出确认
            showQuitConfirm();
        } else if (id == R.id.btn_dingdong_next) {
            sendStep(8, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_add_device_config_and_search, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            wifiStateReceiver.unregister();
        } catch (Exception e) {
        }
        if (binderManager != null) {
            binderManager.exitAllWork();
            binderManager.setOnBindListener(null);
            binderManager.setDeviceFilter(null);
        }
        pauseTimers();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Resumes only when onStop paused the work and no device has been added yet.
        if (binderManager != null && !workExited) {
            if (pausedByStop) {
                binderManager.continueWork();
                resumeTimers();
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (binderManager != null && !workExited) {
            pausedByStop = true;
            binderManager.pauseWork();
            pauseTimers();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a current account the host finishes and nothing is set up.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        String country = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        String theCountry = country;
        countryChecker = CountryCheckerFactory.create(getContext(), theCountry);
        localAccount = xmSystem.xmGetCurAccount().isLocal();
        initViews();
        wifiStateReceiver.register();
        Analytics.logEvent(AnalyticsCategory.AddDev, new AnalyticsEvent("bindbegin", ""));
        startTime = System.currentTimeMillis();
        reconnecting = app.isReconnecting();
        if (reconnecting && binderManager != null) {
            // only accept the device being reconnected
            binderManager.setDeviceFilter(new IDeviceBindFilter() {
                @Override
                public boolean filter(String uuid) {

                    String currentUuid = app.getReconnectingUuid();
                    return TextUtils.isEmpty(currentUuid) || !uuid.equals(currentUuid);
                }
            });
        }
        final XmBindInfo bindInfo = host.getData();
        // Cloud accounts bind the device. A null password becomes empty, so its byte length is 0.
        if (binderManager != null && !localAccount) {
            int len = 0;
            if (bindInfo.password != null) {
                len = bindInfo.password.getBytes().length;
            } else {
                bindInfo.password = "";
            }
            // Bind type 3 uses a QR code. Otherwise passwords over 40 bytes in the default charset
            // (UTF-8 on Android) use SmartLink and shorter ones MixLink. For example, a 12-letter
            // ASCII password is 12 bytes and gets MixLink, while 14 three-byte characters make 42
            // bytes and get SmartLink.
            if (bindInfo.getIpc_bind_type() == 3) {
                binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.Scan_QR_Code);
            } else {
                if (len > 40) {
                    binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.SmartLink);
                } else {
                    binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.MixLink);
                }
            }
        } else {
            // Local accounts only hand the credentials to the camera, with the password passed as
            // given.
            if (binderManager != null && localAccount) {
                binderManager.beginJustConfigWifi(getContext(), bindInfo.ssid, bindInfo.password);
            }
        }

        // The countdown starts in both branches, ticking every 1000 ms.
        connectingTimer.start(1000, true);
    }

    /**
     * Sets encryption level 1, type 0, with empty strings. Success and error both hide loading and
     * go on with step 12 or step 11; a missing info manager goes on at once.
     */
    private void setEncryptionThenGoOn(final boolean shake, final int cameraId) {
        final XmEncryption encry = new XmEncryption();
        encry.setLevel(1);
        encry.setType(0);
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        if (infoManager != null) {
            infoManager.xmSetEncryptionInfo(encry, "", "", new OnXmSimpleListener() {

                @Override
                public void onSuc() {
                    activity.hideLoading();

                    if (shake)
                        sendStep(12, cameraId);
                    else
                        sendStep(11, null);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    activity.hideLoading();

                    if (shake)
                        sendStep(12, cameraId);
                    else
                        sendStep(11, null);
                }
            });
        } else {
            if (shake) {
                sendStep(12, cameraId);
            } else {
                sendStep(11, null);
            }

        }
    }

    /**
     * Converts the app brightness with tranBrightnessApp2Ipc and sends it in mode 100, both as the
     * value and as the first of six values. The outcome is ignored.
     */
    private void setLedBrightness(final int cameraId, final int i) {
        int brightness = XmLedBright.tranBrightnessApp2Ipc(i);
        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(brightness);
        int[] xmLedValues = new int[6];
        xmLedValues[0] = brightness;
        xmLedBright.setValues(xmLedValues);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        infoManager.xmSetLmParam(xmLedBright, new OnXmSimpleListener() {

            @Override
            public void onSuc() {


            }

            @Override
            public void onErr(XmErrInfo errInfo) {


            }
        });
    }

    /**
     * On a background thread, waits 4000 ms, then sets the camera's time zone type to the index
     * that DateFormatUtil.findTimezoneIndex picks from XmTimezone.TimeZoneArrays. The outcome is
     * ignored, and any exception, an interrupt included, is printed.
     */
    private void updateTimezoneLater(final XmDevice device) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);

                    int timezone =
                            DateFormatUtil.findTimezoneIndex(XmTimezone.TimeZoneArrays);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(timezone);
                    xmSystem.xmGetInfoManager(device.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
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
     * 设备绑定监听
     */
    public class BindListener implements OnXmBindListener {
        /**
         * Only error code 500010 is acted on. On the handler it ends all work, pauses the timers
         * and starts the manufacturer check for the uuid; other errors are only logged.
         */
        @Override
        public void addErr(final String uuid, XmErrInfo xmErrInfo) {
            Logger.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener addErr:" + uuid);
            if (xmErrInfo.errCode == 500010) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null)
                            binderManager.exitAllWork();
                        pauseTimers();
                        checkDeviceManufacturer(uuid);
                    }
                });
            }
        }

        /**
         * Pauses rather than exits, because the bound-by-other dialog may let binding continue.
         */
        @Override
        public void addedByOther(String uuid, String name) {
            Logger.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener addedByOther:" + uuid);
            if (binderManager != null)
                binderManager.pauseWork();
            pauseTimers();
            sendStep(7, new BoundByOtherInfo(uuid, name));
        }

        @Override
        public void addedBySelf(final String uuid, String name) {
            Logger.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener addedBySelf:" + uuid);
            // The first of addedBySelf and addedSuccess to arrive handles the add; later calls
            // return here.
            if (selfAddHandled) return;
            selfAddHandled = true;
            WifiConfigHelper.forgetWifi(getContext());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 退出工作线程
                    if (binderManager != null) {
                        binderManager.exitAllWork();
                        workExited = true;
                    }
                    pauseTimers();
                    // When not reconnecting, a toast and step 11 finish the flow. When
                    // reconnecting, the camera id comes from the device snapshot: 0 finishes the
                    // same way, a found device goes to the version check, and an id with no device
                    // opens the rename dialog without shake or encryption.
                    if (!reconnecting) {
                        BindLogger.showInfoToast(getContext(), R.string.reconnect_camera_suc);
                        sendStep(11, null);
                    } else {
                        int cameraId = findCameraIdByUuid(uuid);
                        if (cameraId != 0) {
                            XmDevice device = xmSystem.xmFindDevice(findCameraIdByUuid(uuid));
                            if (device != null) {
                                fetchCameraVersion(device);
                            } else {
                                showRenameDialog(cameraId, false, false);
                            }
                        } else {
                            BindLogger.showInfoToast(getContext(), R.string.reconnect_camera_suc);
                            sendStep(11, null);
                        }

                    }
                }
            });
        }

        @Override
        public void addedSuccess(final XmDevice xmDevice) {
            Logger.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener addedSuccess");
            if (selfAddHandled) return;
            selfAddHandled = true;
            WifiConfigHelper.forgetWifi(getContext());
            // 退出工作线程
            if (binderManager != null) {
                binderManager.exitAllWork();
                workExited = true;
            }
            pauseTimers();
            // The analytics finish is logged only after 10 s or more; for example, an add 12000 ms
            // after start is logged and one at 8000 ms is not.
            if ((System.currentTimeMillis() - startTime) >= 10 * 1000) {
                Analytics.logFinish(AnalyticsCategory.AddDev, false);
            }

            final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
            if (infoManager != null) {
                infoManager.xmResetCacheStates();
            }

            // A reconnect refreshes the device monitor and finishes with step 11, skipping time
            // zone, cloud info, version check and LED setup.
            if (reconnecting) {
                DeviceMonitor devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (devMonitor != null) {
                    devMonitor.refresh();
                }
                sendStep(11, null);
                BindLogger.showToast(getContext(), R.string.reconnect_camera_suc);
                return;
            }
            // A new device gets its time zone set after 4 s, a cloud info update after 2 s, the
            // version check now, and LED brightness 0 when Feature_Brightness_A is supported.
            updateTimezoneLater(xmDevice);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (infoManager != null) {
                        infoManager.updateCloudInfoBackGround(xmDevice);
                    }
                }
            }, 2000);

            fetchCameraVersion(xmDevice);
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, xmDevice.getmCameraId())) {
                setLedBrightness(xmDevice.getmCameraId(), 0);
            }


        }

        @Override
        public void onDevConnectMgrErr(String uuid) {
            Logger.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener onDevConnectMgrErr:" + uuid);
            // Only shows a toast; binder work and timers keep running.
            BindLogger.showInfoToast(getContext(), R.string.add_failed);
        }
    }

    /**
     * The dialog is not cancelable, and the owner name is appended to the message. Quit forgets
     * the Wi-Fi, ends all work and finishes with result 5; continue resumes the timers and the
     * paused work.
     */
    private void showBoundByOther(BoundByOtherInfo info) {
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);
        String content = getString(R.string.add_device_bound_by_other);
        content = content + info.name;
        dialog.hideCancelButton();
        dialog.setContent(content);
        dialog.addButtonRes(R.string.add_device_quit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiConfigHelper.forgetWifi(getContext());
                pauseTimers();
                if (binderManager != null)
                    binderManager.exitAllWork();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(5);
                        activity.finish();

                    }
                });
            }
        });

        dialog.setOkText(R.string.add_device_continue, new ConfirmListener() {
            @Override
            public void onConfirm() {
                resumeTimers();
                if (binderManager != null)
                    binderManager.continueWork();
            }
        });
        dialog.show();
    }

    /**
     * Wi-Fi turning off or disconnecting sends step 0 unless the dialog is already showing, so
     * repeated events do not pause the work and show the dialog again.
     */
    private class WifiStateChangeListener implements WifiStateBroadcastReciever.WifiStateListener {
        @Override
        public void onWifiEnableChanged(boolean isWifiEnable) {
            Logger.debug("BindIpcSmartConfigStartFragmentTAG", "onWifiEnableChanged:" + isWifiEnable);
            // Wifi is turned off
            if (!isWifiEnable) {
                if (!wifiChangedDialog.isShowing()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean isConnected) {
            Logger.debug("BindIpcSmartConfigStartFragmentTAG", "onWifiConnectivityChanged:" + isConnected);
            if (!isConnected) {
                if (!wifiChangedDialog.isShowing()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Each tick sends progress 50 minus ticks, tagged arg2 9. From tick 30 the next button is
     * shown, and at tick 50 the timer stops and step 8 follows; for example, tick 30 shows 20 left
     * and reveals the button.
     */
    private class ConnectingTimer extends LoopTimer {

        ConnectingTimer() {
            super(true, "BindIpcSmartConfigStartSetTimer");
            elapsedTicks = 0;
        }

        @Override
        public void onTick() {
            elapsedTicks++;
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.arg1 = 50 - elapsedTicks;
            msg.arg2 = 9;
            handler.sendMessage(msg);
            if (elapsedTicks >= 30) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (elapsedTicks >= 50) {
                connectingTimer.stop();
                handler.sendEmptyMessage(8);
            }
        }
    }

    /**
     * Runs exitSendWork and stops the connect timer off the UI thread behind a loading view.
     * sending is set first so that pausing, resuming and the handler's tick filter switch to the
     * send phase. On the UI thread it drops queued progress messages, hides next, sets the bar to
     * 70 and resets elapsedTicks, and then the configuring timer starts.
     */
    private void switchToSendPhase() {
        activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sending = true;
                binderManager.exitSendWork();
                connectingTimer.stop();
                activity.hideLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeMessages(3);
                        nextButton.setVisibility(View.GONE);
                        progressBar.setMax(70);
                        progressBar.setProgress(70);
                        elapsedTicks = 0;
                    }
                });
                configuringTimer.start(1000, true);
            }
        }).start();
    }

    /**
     * Each tick sends progress 70 minus ticks, tagged arg2 10. At 70 ticks of unpaused time it
     * stops, and step 1 reports the timeout.
     */
    private class ConfiguringTimer extends LoopTimer {

        ConfiguringTimer() {
            super(true, "BindIpcSmartConfigStartConfigureTimer");
        }

        @Override
        public void onTick() {
            elapsedTicks++;
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.arg1 = 70 - elapsedTicks;
            msg.arg2 = 10;
            handler.sendMessage(msg);
            if (elapsedTicks >= 70) {
                configuringTimer.stop();
                handler.sendEmptyMessage(1);
            }
        }
    }


    /**
     * Shows loading and asks countryChecker about the uuid. CountryCallback hides the loading view
     * and picks what follows.
     */
    private void checkDeviceManufacturer(final String uuid) {
        activity.showLoading();
        if (countryChecker == null) {
            return;
        }


        countryChecker.check(uuid, new CountryCallback(this, uuid));
    }

    /**
     * Forgets the Wi-Fi, opens the failure page and finishes the host with result 2.
     */
    private void goToFailedPage() {
        WifiConfigHelper.forgetWifi(getContext());
        Intent intent = new Intent(getContext(), AddDeviceConfigFailuredActivity.class);
        startActivity(intent);
        activity.setResult(2);
        activity.finish();
    }

    /**
     * With a URL, confirm tries tryOpenUrl and otherwise finishes with result 6, while cancel goes
     * to the failure page. Without a URL, the single button goes to the failure page.
     */
    final void showManufacturerError(boolean containsWebUrl, String url, String uuid) {
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);
        dialog.setContent(getString(R.string.add_device_err_manufacturer));
        if (containsWebUrl) {
            dialog.setOkText(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!tryOpenUrl(url)) {
                        activity.setResult(6);
                        activity.finish();
                    }
                }
            });
            dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    goToFailedPage();
                }
            });
        } else {
            dialog.hideCancelButton();
            dialog.setOkText(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    goToFailedPage();
                }
            });
        }
        dialog.show();
    }


    /**
     * Cancel, or a name that StringUtils.isValidName rejects, continues without renaming; a valid
     * name is first sent through renameDeviceThenGoOn. Every path ends in goToUnionOrBack.
     */
    final void showRenameDialog(final int cameraId, final boolean shake, final boolean needEncryption) {
        RenameDialog rl_renamedialog = new RenameDialog(activity, "", cameraId);
        rl_renamedialog.setListeners(new DialogCancelListener() {
            @Override
            public void onCancel() {

                goToUnionOrBack(needEncryption, shake, cameraId);
            }
        }, new ConfirmListener() {
            @Override
            public void onConfirm() {
                String shakeStr = rl_renamedialog.getName();
                if (StringUtils.isValidName(shakeStr)) {
                    // 调接口修改
                    renameDeviceThenGoOn(cameraId, shake, needEncryption, shakeStr);
                } else {

                    goToUnionOrBack(needEncryption, shake, cameraId);
                }
            }
        });
        rl_renamedialog.show();
    }

    /**
     * A missing manager or a failed rename still continues. On error, handleBindError may take the
     * code; otherwise a rename-failure toast is shown.
     */
    private void renameDeviceThenGoOn(final int cameraId, final boolean shake, final boolean needEncryption, String newName) {
        activity.showLoading();
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        if (infoManager == null) {
            activity.hideLoading();
            goToUnionOrBack(needEncryption, shake, cameraId);
            return;
        }
        infoManager.xmModifyDeviceName(newName, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                activity.hideLoading();
                goToUnionOrBack(needEncryption, shake, cameraId);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.hideLoading();
                if (!activity.handleBindError(errInfo.errId, errInfo.errCode)) {
                    BindLogger.showToast(getContext(), R.string.rename_dev_fail);
                }
                goToUnionOrBack(needEncryption, shake, cameraId);
            }
        });
    }

    /**
     * Acts only once both timers exist. sending selects the configuring timer, otherwise the
     * connecting one, so only the running phase is stopped.
     */
    private void pauseTimers() {
        if (connectingTimer != null
                && configuringTimer != null) {
            if (!sending) {
                connectingTimer.stop();
            } else {
                configuringTimer.stop();
            }
        }
    }

    /**
     * Restarts the current phase's timer with 1000 ms ticks. elapsedTicks carries over, so the
     * countdown continues from where it paused.
     */
    private void resumeTimers() {
        if (connectingTimer != null
                && configuringTimer != null) {
            if (!sending) {
                connectingTimer.start(1000, true);
            } else {
                configuringTimer.start(1000, true);
            }
        }

    }

    /**
     * Queues step what on handler with an optional payload ex; FragmentHandler.handleMessage runs
     * the steps one at a time in queue order.
     */
    private void sendStep(int what, Object ex) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = ex;
        message.sendToTarget();
    }

}
