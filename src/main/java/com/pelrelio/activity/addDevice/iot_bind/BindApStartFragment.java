/*
 * Runs the access-point step of binding a device: when the view is created it starts a one-second
 * countdown timer and a worker thread. The worker sends bind info to the device over the local
 * network, then polls once a second for the device's IoT UUID and binds it once found. The timer
 * sends the remaining seconds to a handler, which updates a reversed progress bar and shows an
 * add-failed dialog at timeout. The volatile stopped flag is shared by the worker, the timer and
 * the UI. stopBinding sets that flag, which ends both loops, and resets the bar.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.IpAddressConverter;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmIotBindState;
import com.xmcamera.core.sys.XmSdkManager;

import hb.BindHelper;
import hb.BindLogger;
import hb.StringUtils;
import mb.LoopTimer;
import p6.HashUtils;

import java.lang.ref.WeakReference;

/**
 * Expects its host activity to be an AddDeviceActivity that supplies the bind data and also
 * implements AddDeviceListener for navigation callbacks.
 */
public class BindApStartFragment extends BaseFragment {

    //progress view
    private static class BindViews {
        public static final int layoutId = R.layout.iot_ap_bind_wait;
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private PwRoundProgressBar progressBar;
        private TextView promptText;

        public void bindViews(View rootView) {
            titleLayout = rootView.findViewById(R.id.vTitleAll);
            backButton = rootView.findViewById(R.id.btn_bar_back);
            titleIcon = rootView.findViewById(R.id.iv_title_icon);
            titleText = rootView.findViewById(R.id.tv_bar_title);
            moreButton = rootView.findViewById(R.id.vMore);
            progressBar = rootView.findViewById(R.id.vProgress);
            promptText = rootView.findViewById(R.id.vPrompt);
        }

        /**
         * Sets progress to max and turns on reverse mode, so the bar starts full and drains as
         * onTick sends max minus elapsed seconds.
         */
        public void setProgressMax(int max) {
            progressBar.setMax(max);
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        public void showWaitPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }

        /**
         * Used when the view is created and again on every stopBinding, so a later startBinding
         * begins from a full bar.
         */
        public void resetProgress(int maxProgress) {
            setProgressMax(maxProgress);
            promptText.setText(R.string.wait_for_device_connect);
        }
    }

    /**
     * Both codes are handled only by BindHandler.handleMessage; the timer or bindIotDevice send
     * them.
     */
    private static final int MSG_UPDATE_PROGRESS = 1000;
    private static final int MSG_ADD_FAILED = 1001;

    /**
     * Serves both as the progress bar maximum and as the number of one-second ticks before
     * timeout, about two minutes.
     */
    private int timeoutSeconds = 120;
    private int elapsedSeconds = 0;

    BindViews views;
    private BindHandler handler = new BindHandler(this);
    private BindTimer timer;
    BindHelper bindHelper;
    /**
     * Volatile because the worker thread, the timer and UI callbacks all write or read it.
     */
    private volatile boolean stopped;

    AddDeviceActivity dataProvider;
    AddDeviceListener listener;
    private BindWaitThread waitThread;
    String ssid;
    String iotUuid;
    int bindType;

    /**
     * elapsedSeconds is cleared before the timer starts, so the first tick reports timeoutSeconds
     * minus one.
     */
    void startBinding() {
        stopped = false;
        //开始计数
        elapsedSeconds = 0;
        timer.startLoop(1000, true);
        waitThread = new BindWaitThread();
        waitThread.start();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.showWaitPrompt();
            }
        });
    }

    /**
     * Can run on the worker thread, after a failed send or a finished bind, so the view reset is
     * posted to the UI thread.
     */
    void stopBinding() {
        stopped = true;
        //结束计时，重置progress bar
        elapsedSeconds = 0;
        timer.stopLoop();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.resetProgress(timeoutSeconds);
            }
        });
    }

    boolean isStopped() {
        return stopped;
    }

    /**
     * If either cast fails the exception is only printed, and dataProvider or listener stay null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            dataProvider = (AddDeviceActivity) activity;
            listener = (AddDeviceListener) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys must match those written by newInstance; bindType later picks how the worker sets the
     * bind address.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            ssid = args.getString("arg_ssid");
            bindType = args.getInt("ARG_BindType");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(BindViews.layoutId, container, false);
    }

    @Override
    public void onDestroy() {
        stopBinding();
        super.onDestroy();
    }

    /**
     * The views must be bound and the timer built before startBinding, because ticks and the
     * worker touch both.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new BindViews();
        views.bindViews(view);
        views.resetProgress(timeoutSeconds);
        //隐藏标题右面more键
        views.moreButton.setVisibility(View.INVISIBLE);
        //设置标题文字
        views.titleText.setText(R.string.add_device_set_camera);
        //设置返回
        setBackButtonListener();

        timer = new BindTimer();
        bindHelper = new BindHelper(activity);
        startBinding();
    }

    /**
     * Returns false when the state lookup or the bind call returns null, and the worker keeps
     * polling. Any other outcome returns true, failures included, so the worker stops.
     */
    private boolean bindIotDevice(String nowBindUUID) {
        XmIotBindState iotBindState = xmSystem.xmGetIotBindState(nowBindUUID);
        if (iotBindState == null) {
            return false;
        }

        // Only states 0 and 1 lead to a bind call; state 2 and anything else are logged and
        // request the add-failed dialog.
        if (iotBindState.getBindState() == 0 || iotBindState.getBindState() == 1) {
            if (xmSystem.xmBindIotDevice(iotUuid, nowBindUUID) == null) {
                return false;
            }
            // Success is posted through the handler rather than calling the listener from the
            // worker thread directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBindSuccess();
                }
            });
        } else if (iotBindState.getBindState() == 2) {
            // 2: the device is already bound by another user
            BindLogger.log(activity, "devise is already bind by others!");
            handler.sendEmptyMessage(MSG_ADD_FAILED);
        } else {
            BindLogger.log(activity, "bind fail!");
            handler.sendEmptyMessage(MSG_ADD_FAILED);
        }

        return true;
    }

    /**
     * Passes on the UUID that the worker stored just before calling bindIotDevice.
     */
    private void onBindSuccess() {
        listener.onIotDeviceBound(iotUuid);
    }

    /**
     * Shown after a timeout or a failing bind state. Either button calls stopBinding, so the
     * worker's polling also ends.
     */
    private void showAddFailedDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setContent(R.string.add_failed);
        dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                stopBinding();
                activity.finish();
            }
        });
        dialog.setOkText(R.string.try_again, new ConfirmListener() {
            @Override
            public void onConfirm() {
                //重新开始
                stopBinding();
                listener.last();
            }
        });
        dialog.show();
    }

    /**
     * Called from the worker thread, so the dialog is built on the UI thread. It is skipped when
     * the fragment is not visible.
     */
    private void showConnectFailDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    final PwInfoDialog dialog = new PwInfoDialog(activity);
                    dialog.setTitleText(R.string.dialog_title).setContent(R.string.iot_connect_fail)
                            .setOkText(AppContextHolder.getInstance().getAppContext().getResources().getString(R.string.confirm), new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    stopBinding();
                                    activity.finish();
                                    activity.afterFinish();
                                }
                            });
                    // Not cancelable, so the only way out is confirm, which stops binding and
                    // closes the activity.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Back only asks for confirmation; choosing cancel leaves the timer and worker running.
     */
    private void setBackButtonListener() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setContent(R.string.sure_to_quit_the_distribution_network);
                dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        //do nothing
                    }
                });
                dialog.setOkText(R.string.confirm, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        stopBinding();
                        activity.finish();
                        activity.afterFinish();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sends the bind info once, then polls with a one-second sleep until a bind attempt returns
     * true or stopped is set.
     */
    class BindWaitThread extends Thread {
        @Override
        public void run() {
            XmBindInfo apBindInfo = dataProvider.getData();
            // Type 1 uses the gateway of the current Wi-Fi DHCP lease as the device address. Type
            // 6 uses a configured address. Any other type leaves the address fields as the host
            // supplied them.
            if (bindType == 1) {
                WifiManager mWiFiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = mWiFiManager.getDhcpInfo();
                apBindInfo.bindIpInt = dhcpInfo.gateway;//本地bind IP
                apBindInfo.bindIp = IpAddressConverter.intToIp(apBindInfo.bindIpInt);
                // Integer.getInteger reads a system property and falls back to 18002 when it is
                // unset or not a number.
                apBindInfo.bindPort = Integer.getInteger("pelrelio.bind.iotApPort", 18002);
            } else if (bindType == 6) {
                // The same property is read twice, once converted to an int and once kept as text,
                // so both fields hold the same address.
                apBindInfo.bindIpInt = IpAddressConverter.ipToInt(System.getProperty("pelrelio.bind.apIp", "192.168.10.254"));//本地bind IP
                apBindInfo.bindIp = System.getProperty("pelrelio.bind.apIp", "192.168.10.254");
                apBindInfo.bindPort = Integer.getInteger("pelrelio.bind.apPort", 19002);
            }

            boolean result = XmSdkManager.getInstance().sendApBindInfo(apBindInfo);
            // The timer is stopped here too, so no add-failed dialog follows the connect-fail
            // dialog.
            if (!result) {
                //连接设备失败，停止这次绑定
                stopBinding();
                showConnectFailDialog();
                return;
            }
            String nowBindUUId;
            // The lookup key is a hash of the user id and SSID from the bind info, not the ssid
            // argument of this fragment.
            String key = HashUtils.hash(apBindInfo.userId, apBindInfo.ssid);
            while (!isStopped()) {
                nowBindUUId = xmSystem.xmGetIotUuidBykey(key);
                if (StringUtils.isNotEmpty(nowBindUUId)) {
                    iotUuid = nowBindUUId;
                    // iotUuid is set first because bindIotDevice binds it and onBindSuccess
                    // reports it.
                    if (bindIotDevice(nowBindUUId)) {
                        stopBinding();
                        return;
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on its own named loop and leaves all UI changes to the handler.
     */
    private class BindTimer extends LoopTimer {
        public BindTimer() {
            super(true, "BindAPStartSetTimer");
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            if (isStopped()) {
                timer.stopLoop();
                return;
            }
            // Example with 120: the first tick sends 119 and the 120th sends 0, stops the loop and
            // requests the add-failed dialog.
            int max = timeoutSeconds;
            elapsedSeconds++;
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPDATE_PROGRESS;
            msg.arg1 = max - elapsedSeconds;
            handler.sendMessage(msg);

            // A timeout stops only the timer and leaves stopped false, so the worker keeps polling
            // until a dialog button calls stopBinding.
            if (elapsedSeconds >= max) {
                //超时停止计时
                timer.stopLoop();
                elapsedSeconds = 0;
                //弹出提示：添加失败
                handler.sendEmptyMessage(MSG_ADD_FAILED);
            }
        }
    }

    //bind handler
    private static class BindHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued; such
         * messages are then dropped.
         */
        WeakReference<BindApStartFragment> fragmentRef;

        BindHandler(BindApStartFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
            // Messages arriving while the fragment is hidden are dropped, including a timeout's
            // add-failed request.
            if (!fragmentRef.get().isVisible()) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS: {
                    fragmentRef.get().views.progressBar.setProgress(msg.arg1);
                    break;
                }
                case MSG_ADD_FAILED: {
                    //弹出提示：添加失败
                    fragmentRef.get().showAddFailedDialog();
                    break;
                }
            }
        }
    }

    /**
     * The argument keys must stay in step with those read in onCreate.
     */
    public static Fragment newInstance(String ssid, int bindType) {
        Fragment fmg = new BindApStartFragment();
        Bundle args = new Bundle();
        args.putString("arg_ssid", ssid);
        args.putInt("ARG_BindType", bindType);
        fmg.setArguments(args);
        return fmg;
    }
}
