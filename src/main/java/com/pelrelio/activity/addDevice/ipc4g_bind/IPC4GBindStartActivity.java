/*
 * Drives the binding of a 4G camera. onCreate registers bindListener with the SDK binder manager,
 * then startTimer runs a countdown and a thread that begins the bind work. Ticks, timeout and
 * failures arrive as messages on ActivityHandler, which moves the progress bar or stops binding
 * and offers a retry. After addedSuccess the device's version is fetched, CameraVersionCallback
 * opens the rename dialog, and proceedAfterConfig optionally sets encryption before finishing with
 * message 11, or 12 for a 360-union camera. stopBinding is the shared shutdown path, and its
 * cancelled flag is what halts the timer.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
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
import com.xmcamera.core.sysInterface.IXmBinderManager;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.OnXmBindListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import e7.WifiConfigHelper;
import hb.BindLogger;
import hb.StringUtils;
import logging.Logger;
import mb.LoopTimer;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

/**
 * 添加IPC-4G设备activity------开始添加
 */
public class IPC4GBindStartActivity extends BaseActivity {

    /**
     * Obtained in onCreate; onDestroy only calls stopBinding when this and bindTimer are non-null.
     */
    IXmBinderManager binderManager;
    /**
     * Built from the intent extras; its commonStrReserve is the device uuid that BindStartThread
     * hashes into the bind key.
     */
    RequestBindBase bindRequest;

    TextView bindTextView;
    PwRoundProgressBar progressBar;
    /**
     * Countdown length in timer ticks; it seeds the progress bar in initViews and bounds
     * elapsedSeconds in CameraBindTimer.onTick.
     */
    private int timeoutSeconds = 60;
    /**
     * Ticks counted so far; reset to 0 when the timer is created, when it is started, and after it
     * expires.
     */
    private int elapsedSeconds = 0;
    private CameraBindTimer bindTimer;
    /**
     * Set false in startTimer and true in stopBinding; volatile so that onTick sees the write from
     * stopBinding whatever thread the timer ticks on.
     */
    private volatile boolean cancelled;
    private XmDevice addedDevice;
    /**
     * Created during field initialisation, so it is bound to the main thread's Looper, where
     * activities are instantiated.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * SDK bind callbacks: every outcome other than addedSuccess and error code 424 ends in message
     * 1003, which stops binding and offers a retry.
     */
    OnXmBindListener bindListener = new OnXmBindListener() {

        @Override
        public void addedBySelf(String withUuid, String withAccount) {
            Logger.log("4G", "onXmBindListener addedBySelf");
            handler.sendEmptyMessage(1003);
        }

        @Override
        public void addedByOther(String withUuid, String withAccount) {
            Logger.log("4G", "onXmBindListener addedByOther");
            handler.sendEmptyMessage(1003);
        }

        @Override
        public void onDevConnectMgrErr(String uuid) {
            Logger.log("4G", "onXmBindListener onDevConnectMgrErr");
            handler.sendEmptyMessage(1003);
        }

        @Override
        public void addedSuccess(final XmDevice xmDevice) {
            addedDevice = xmDevice;
            Logger.log("4G", "onXmBindListener addedSuccess");
            WifiConfigHelper.clearConfig(getActivityContext());
            if (binderManager != null) {
                // Binding is shut down before the device is configured; stopBinding also clears
                // this listener, so no further bind callbacks reach this activity.
                binderManager.exitAllWork();
            }
            stopBinding();
            int mCameraId = xmDevice.getmCameraId();
            final IXmInfoManager infoManager = xmSdk.xmGetInfoManager(mCameraId);
            if (infoManager != null) {
                infoManager.xmResetCacheStates();
            }
            WifiConfigHelper.saveConfig(xmDevice);
            // Cloud info is refreshed 2000 ms later on uiHandler, using the infoManager captured
            // here; a null manager makes the runnable do nothing.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (infoManager != null) {
                        infoManager.updateCloudInfoBackGround(xmDevice);
                    }
                }
            }, 2000);

            // onDeviceAdded starts the version fetch that leads to the rename dialog; the
            // brightness step below runs right after it, independently.
            onDeviceAdded(xmDevice);
            // Only cameras reporting Feature_Brightness_A get their LED brightness set to app
            // value 0.
            if (xmSdk.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, xmDevice.getmCameraId())) {
                setBrightness(xmDevice.getmCameraId(), 0);
            }
        }

        @Override
        public void addErr(String withuuid, XmErrInfo errInfo) {
            new StringBuilder().append("4G onXmBindListener uuid:").append(withuuid).append(" addErr:").append(errInfo.errCode);
            Logger.log("4G", "onXmBindListener addErr");
            // Code 424 returns without a message, so binding and the countdown keep running; every
            // other code, 500010 included, takes the same failure path.
            if (errInfo.errCode == 424) {
                return;
            } else if (errInfo.errCode == 500010) {
                handler.sendEmptyMessage(1003);
            } else {
                handler.sendEmptyMessage(1003);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_4g);
        // Without extras there is no bind request, so the activity closes before touching the SDK;
        // onDestroy then finds binderManager and bindTimer null and skips stopBinding.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        bindRequest = new RequestBindBase(getIntent().getExtras());

        binderManager = xmSdk.xmGetBinderManager();
        // The listener is registered before startTimer begins the bind work, so its results have a
        // receiver.
        binderManager.setOnBindListener(bindListener);
        initViews();
        initBackButton();
        startTimer();
    }

    /**
     * The timer is created before the bind thread starts, so a failure message from
     * begin4gCameraWork reaches stopBinding with a non-null bindTimer.
     */
    private void startTimer() {
        bindTimer = new CameraBindTimer();
        elapsedSeconds = 0;
        bindTimer.start(1000, true);
        cancelled = false;
        BindStartThread setThread = new BindStartThread();
        setThread.start();
    }

    /**
     * Handles message 1003 from the listener or the bind thread.
     */
    private void onBindFailed() {
        stopBinding();
        showBindFailDialog();
    }

    /**
     * Handles message 1001 from the timer; the same shutdown and dialog as a failure.
     */
    private void onBindTimeout() {
        stopBinding();
        showBindFailDialog();
    }

    /**
     * Halts the timer and marks cancelled so any queued tick stops it again, then pauses and exits
     * the binder work and detaches bindListener. It is reached from failure, timeout, success,
     * exit confirmation and onDestroy, so it can run more than once.
     */
    private void stopBinding() {
        cancelled = true;
        bindTimer.stop();
        binderManager.pauseWork();
        binderManager.exitAllWork();
        binderManager.setOnBindListener(null);
    }

    /**
     * Decides is360Cam and fetches the camera version on a fresh info manager; the loading
     * indicator shown here is hidden by CameraVersionCallback.
     */
    private void onDeviceAdded(final XmDevice dev) {
        new StringBuilder().append("xmCheckFeature ipc 4G: ").append(new Gson().toJson(dev));
        boolean is360Cam = false;
        // A device counts as a 360-union camera only when its type is 2, it lacks the zoom feature
        // and it has the 360union feature; a type 2 device with zoom gives false.
        if ((dev.getmDevType() == 2)
                && !xmSdk.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, dev.getmCameraId())
                && xmSdk.xmCheckFeature(XmFeatureAction.Feature_360union, dev.getmCameraId())
                ) {
            is360Cam = true;
        }

        base.showLoading();
        // Drops any cached info manager so that the following get returns a new one for this
        // camera id; its cache states are reset before the version request.
        xmSdk.reMoveInfoManager(dev.getmCameraId());
        final IXmInfoManager infoManager = xmSdk.xmGetInfoManager(dev.getmCameraId());
        if (infoManager != null) {
            infoManager.xmResetCacheStates();
            infoManager.xmGetCameraVersion(new CameraVersionCallback(this,infoManager,dev,is360Cam));
        }
    }

    /**
     * Last step after renaming: a new device goes through setEncryption, which sends the result
     * itself; otherwise the result is sent here, message 12 carrying cameraId for a 360-union
     * camera and 11 with no payload for the rest.
     */
    private void proceedAfterConfig(boolean isNew, boolean is360Cam, int cameraId){
        Logger.log("BindIpcApStartFragment", "time2:" + System.currentTimeMillis());
        if (isNew) {
            setEncryption(is360Cam, cameraId);
        } else {
            if (is360Cam) {
                // This loading indicator is hidden when ActivityHandler handles message 12.
                base.showLoading();
                sendResultMessage(12, cameraId);
            } else {
                sendResultMessage(11, null);
            }
        }
    }

    @Override
    protected void initViews() {
        // 页面头部信息init
        setTitleResource(R.string.add_device_set_camera);

        bindTextView = findViewById(R.id.tv_bind);
        progressBar = findViewById(R.id.vProgress);
        // The bar starts full at timeoutSeconds and, reversed, counts down as each tick sets the
        // remaining value.
        progressBar.setProgress(timeoutSeconds);
        progressBar.setReverse(true);
    }

    private void initBackButton() {
        // The toolbar back button is the only way out while binding, because onKeyDown and onKeyUp
        // swallow the hardware back key.
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }


    /**
     * Converts the app value with tranBrightnessApp2Ipc and sends it with mode 100, both as the
     * single value and as the first of six slots in values; the callback ignores success and error
     * alike.
     */
    private void setBrightness(int cameraId, int value) {
        int brightness = XmLedBright.tranBrightnessApp2Ipc(value);
        XmLedBright midseLedBright = new XmLedBright();
        midseLedBright.setMode(100);
        midseLedBright.setValue(brightness);
        int[] values = new int[6];
        values[0] = brightness;
        midseLedBright.setValues(values);
        IXmInfoManager infoManager = xmSdk.xmGetInfoManager(cameraId);
        if (infoManager == null) {
            return;
        }
        infoManager.xmSetLmParam(midseLedBright, new OnXmSimpleListener() {
            @Override
            public void onSuc() {

            }

            @Override
            public void onErr(XmErrInfo err) {

            }
        });
    }

    /**
     * Success and failure of the rename both continue to proceedAfterConfig, so a rename error
     * never blocks finishing the bind.
     */
    private void renameDevice(final int cameraId, final boolean is360Cam, final boolean isNew, String value) {
        base.showLoading();
        Logger.log("BindIpcApStartFragment", "time1:" + System.currentTimeMillis());
        xmSdk.xmGetInfoManager(cameraId).xmModifyDeviceName(value, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                base.hideLoading();
                proceedAfterConfig(isNew, is360Cam, cameraId);
            }

            @Override
            public void onErr(XmErrInfo err) {
                base.hideLoading();
                // A true result from handleError means the base activity has already reported the
                // error; only otherwise is the rename-failure toast shown.
                if (base.handleError(err.errId, err.errCode)) {
                    // 错误已由基类处理展现
                } else {
                    BindLogger.showToast(getActivityContext(), R.string.rename_dev_fail);
                }
                proceedAfterConfig(isNew, is360Cam, cameraId);
            }
        });
    }

    /**
     * Requests encryption level 1, type 0 with empty strings. Success and error send the same
     * result message, so an encryption failure does not stop the flow; a missing info manager
     * sends it at once without hiding the loading indicator.
     */
    private void setEncryption(final boolean is360Cam, final int cameraId) {
        final XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);
        final IXmInfoManager infoManager = xmSdk.xmGetInfoManager(cameraId);
        if (infoManager != null) {
            infoManager.xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    base.hideLoading();
                    if (is360Cam) {
                        sendResultMessage(12, cameraId);
                    } else {
                        sendResultMessage(11, null);
                    }
                }

                @Override
                public void onErr(XmErrInfo err) {
                    base.hideLoading();
                    if (is360Cam) {
                        sendResultMessage(12, cameraId);
                    } else {
                        sendResultMessage(11, null);
                    }
                }
            });
        } else {
            if (is360Cam) {
                sendResultMessage(12, cameraId);
            } else {
                sendResultMessage(11, null);
            }
        }
    }

    /**
     * show is posted to the UI thread.
     */
    private void showBindFailDialog() {
        // Cancel goes back to V2MainActivity and OK goes back to ScanningQRCodeActivity2, both
        // through AppContextHolder.backTo; outside taps do not dismiss it.
        final PwInfoDialog infoDialog = new PwInfoDialog(base);
        infoDialog.setContent(R.string.bind_fail_try_again);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                // 返回主页
                AppContextHolder.getInstance().backTo(V2MainActivity.class);
            }
        });
        infoDialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                // 重新扫二维码
                AppContextHolder.getInstance().backTo(ScanningQRCodeActivity2.class);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoDialog.show();
            }
        });
    }

    private void showExitDialog() {
        final PwInfoDialog infoDialog = new PwInfoDialog(IPC4GBindStartActivity.this);
        infoDialog.setTitle(R.string.dialog_title);
        infoDialog.setContent(R.string.add_device_config_back);
        infoDialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                // Binding is stopped before leaving so the timer and binder work do not outlive
                // the page.
                stopBinding();
                // onBackPressed is called directly, so the back-key interception in onKeyDown and
                // onKeyUp does not block it.
                onBackPressed();
            }
        });
        infoDialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                infoDialog.dismiss();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoDialog.show();
            }
        });
    }

    /**
     * Opened from the version-callback runnables with an empty starting name. Cancel, or confirm
     * with a name that StringUtils.isNotEmpty rejects, skips renaming and goes straight to
     * proceedAfterConfig; a non-empty name goes through renameDevice first.
     */
    final void showRenameDialog(final int cameraId, final boolean is360Cam, final boolean isNew) {
        Logger.log("4G", "---showRenameDialog---");
        final String currentName = "";
        final RenameDialog infoDialog = new RenameDialog(base, currentName, cameraId);
        infoDialog.setListeners(new DialogCancelListener() {
            @Override
            public void onCancel() {
                base.hideLoading();
                proceedAfterConfig(isNew, is360Cam, cameraId);
            }
        }, new ConfirmListener() {
            @Override
            public void onConfirm() {
                String newName = infoDialog.getName();
                if (!StringUtils.isNotEmpty(newName)) {
                    proceedAfterConfig(isNew, is360Cam, cameraId);
                } else {
                    renameDevice(cameraId, is360Cam, isNew, newName);
                }
            }
        });
        infoDialog.show();
    }

    /**
     * For message 12 the param must be the camera id, because handleMessage casts msg.obj to int.
     */
    private void sendResultMessage(int what, Object param) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = param;
        msg.sendToTarget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // binding never started when onCreate finished early
        if (binderManager != null && bindTimer != null) {
            stopBinding();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed on both down and up, so leaving has to go through
        // showExitDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Static with a weak reference, so queued messages do not keep the activity alive.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<IPC4GBindStartActivity> activityRef;

        ActivityHandler(IPC4GBindStartActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // countdown tick
                case 1000: {
                    // arg1 holds the remaining ticks computed in CameraBindTimer.onTick.
                    activityRef.get().progressBar.setProgress(msg.arg1);
                    break;
                }
                // countdown expired
                case 1001: {
                    activityRef.get().onBindTimeout();
                    break;
                }
                // binding failed
                case 1003: {
                    activityRef.get().onBindFailed();
                    break;
                }
                // finished, continue with the 360 union page
                case 12: {
                    activityRef.get().base.hideLoading();
                    Logger.log("BindIpcApStartFragment", "time3:" + System.currentTimeMillis());
                    // Result 1 is set and this page is finished before GotoUnionActivity is
                    // started with the camera id from msg.obj.
                    activityRef.get().base.setResult(1);
                    activityRef.get().base.finish();
                    Logger.log("BindIpcApStartFragment", "time4:" + System.currentTimeMillis());
                    Intent intent = new Intent(activityRef.get().getActivityContext(), GotoUnionActivity.class);
                    intent.putExtra("isFromAddFinish", true);
                    intent.putExtra("device_camera_id", (int) msg.obj);
                    activityRef.get().base.startActivity(intent);
                    activityRef.get().base.applyTransition();
                    Logger.log("BindIpcApStartFragment", "time5:" + System.currentTimeMillis());
                    break;
                }
                // finished
                case 11: {
                    activityRef.get().base.setResult(1);
                    activityRef.get().base.finish();
                    activityRef.get().base.applyTransition();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * An inner class, so onTick reads and updates the activity's elapsedSeconds, cancelled and
     * handler directly.
     */
    private class CameraBindTimer extends LoopTimer {

        public CameraBindTimer() {
            super(true, "IPC4GBindStartSetTimer");
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // After stopBinding, a pending tick stops the timer instead of sending another update.
            if (cancelled) {
                bindTimer.stop();
                return;
            }
            int totalSeconds = timeoutSeconds;
            elapsedSeconds++;
            Message msg = handler.obtainMessage();
            msg.what = 1000;
            // Remaining ticks: with timeoutSeconds 60, the first tick sends 59 and the sixtieth
            // sends 0.
            msg.arg1 = totalSeconds - elapsedSeconds;
            handler.sendMessage(msg);
            // On the sixtieth tick with the default 60, the timer stops, the count resets, and
            // message 1001 triggers onBindTimeout.
            if (elapsedSeconds >= totalSeconds) {
                bindTimer.stop();
                elapsedSeconds = 0;
                handler.sendEmptyMessage(1001);
            }
        }
    }
    
    /**
     * Runs on its own thread: it asks the SDK for the secret key and starts the bind work,
     * reporting only a failed start, as message 1003.
     */
    class BindStartThread extends Thread {
        @Override
        public void run() {
            String uuid = bindRequest.commonStrReserve;
            String scretKey = xmSdk.XmGet4gCameraScretKey(uuid);
            // The bind key is the MD5 of the uuid followed by the secret key, cut to its first 32
            // characters and passed in the ssid field of XmBindInfo.
            String md5str = DateFormatUtil.md5(uuid + scretKey);
            String md5Key = md5str.substring(0, 32);
            Logger.log("4G", "md5Key.length:" + md5Key.length());
            new StringBuilder().append("4G md5Key.length:").append(md5Key.length()).append(", md5Key:").append(md5Key);
            XmBindInfo ipBidInfo = new XmBindInfo();
            ipBidInfo.ssid = md5Key;
            boolean isBindStart = binderManager.begin4gCameraWork(base, ipBidInfo);
            if (!isBindStart) {
                handler.sendEmptyMessage(1003);
            }
        }
    }

}
