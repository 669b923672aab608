/*
 * Walks the user through joining the device's own access-point Wi-Fi, then polls the device
 * through the Wi-Fi gateway address to decide whether binding may continue. onAttach picks
 * apModeType from the bind way. onViewCreated fills in the texts and, in mode 1, registers
 * ApConnectReceiver, which brings AddDeviceActivity back to the front once a device AP is joined.
 * onResume starts connectApThread, which waits for the device server to answer and then hands off
 * to checkConnectedThread; that thread reads the device parameters and either advances through
 * goBind or shows a dialog. The UI thread and both worker threads share paused, tryCount,
 * maxTryCount and threadState, and handler messages 100 and 101 show and dismiss the loading
 * dialog.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import netstate.WifiStateUtils;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.AddDeviceListener;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.IpAddressConverter;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmDevParamsFromAp;
import com.xmcamera.core.sys.XmSdkManager;

import hb.BindHelper;

import threads.ThreadUtils;

import handlers.WeakFragmentHandler;

import logging.Logger;

import wifiutil.WifiSsidUtils;

import connectivity.ConnectivityUtils;

public class BindApSelect2Fragment extends BaseFragment {

    /**
     * 1 when bindWay is 1 and 2 when bindWay is 6. For any other bind way it stays 0, so no
     * receiver is registered and onResume starts no polling.
     */
    private int apModeType;
    ApConnectReceiver apConnectReceiver;
    AddDeviceActivity addDeviceActivity;
    AddDeviceListener listener;
    BindHelper wifiInfoHelper;
    private final static String TAG = "PwLog";
    /**
     * Upper bound on one-second polling rounds, shared by both threads. It is 9999 until the first
     * resume after a pause and 8 after that.
     */
    private int maxTryCount = 9999;
    /**
     * Shared by both worker threads. checkConnectedThread resets it to 0, so it gets a fresh
     * budget after connectApThread succeeds.
     */
    private int tryCount = 0;
    /**
     * Set in onPause and cleared in onResume. The polling loops stop on it and skip their final
     * dialogs while it is set.
     */
    private boolean paused = false;
    ViewHolder viewHolder;
    /**
     * Lets the worker threads post loading-dialog changes, which ApStateHandler runs against this
     * fragment.
     */
    private ApStateHandler handler = new ApStateHandler(this);
    // 1: attached, 2: went to system settings, 3: finished, 4: help page opened
    public int threadState = 0;
    PwInfoDialog infoDialog;
    String deviceTypeName;
    int stepImageRes;

    /**
     * Runs on a worker thread after polling gives up. A connection state of 2 gets the mobile-data
     * tip; any other state gets the generic "connect to the AP Wi-Fi" dialog. Both helpers post to
     * the UI thread.
     */
    private void checkWifiAndShowTip() {
        int state = WifiStateUtils.getConnectionState(activity);
        if (state == 2) {
            showMobileDataTipDialog();
        } else {
            showDialog(R.string.go_to_connect_ap_wifi);
        }
    }

    private void showSmartApCannotBindDialog() {
        showDialog(R.string.smart_ap_mode_can_not_bind_ap_ipc);
    }

    /**
     * Checks whether the IPC server behind the current Wi-Fi gateway is reachable.
     */
    private boolean isIpcServerReachable() {
        boolean result = false;
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // While the phone is on the device's AP, the DHCP gateway is the device itself, so the
        // device is addressed through this value.
        int intIp = dhcp.gateway;

        // base station
        if (addDeviceActivity.getRequestBindBase().deviceType == 3) {
            intIp = IpAddressConverter.convert(dhcp.gateway);
        }

        Logger.info(TAG,"checkConnectApServer intIp: " + intIp);

        XmSdkManager xmSdkManager = XmSdkManager.getInstance();
        // The port comes from the system property pelrelio.bind.ipcPort, or 23456 when that
        // property is unset.
        result = xmSdkManager.XmCheckConnectIPCServer(intIp, Integer.getInteger("pelrelio.bind.ipcPort", 23456));
        return result;
    }

    /**
     * Judges the major version from a single character: the one after the first 'v'
     * (case-insensitive), or else the first character. For example, "V5.2" gives "5" and returns
     * true, and "4.9" gives "4" and returns false. An empty string or a character that is not a
     * digit returns false.
     */
    private boolean isVersionAtLeast5(String ver) {

        String versionParam = null;

        if (TextUtils.isEmpty(ver)) {
            return false;
        }

        if (ver.toLowerCase().contains("v")) {
            versionParam = ver.substring(ver.toLowerCase().indexOf("v") + 1, ver.toLowerCase().indexOf("v") + 2);
            Logger.debug("BindApSelect2Fragment", "ver:" + versionParam);

        } else {
            versionParam = ver.substring(0, 1);
        }

        int versionNum = 0;
        try {
            versionNum = Integer.parseInt(versionParam);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return versionNum >= 5;
    }

    /**
     * Handles firmware below version 5. Mode 1 binds at once, and mode 2 refuses.
     */
    private void goBindIfApMode() {
        if (apModeType == 1) {
            goBind();
        } else if (apModeType == 2) {
            showSmartApCannotBindDialog(); // old firmware on the smart-AP way: its message, not silence
        }
    }

    private void dismissLoading() {
        activity.dismissLoadingDialog();
    }

    /**
     * Posts to the UI thread because both worker threads call it. Setting threadState to 3 makes
     * any later run of connectApThread return immediately.
     */
    public void goBind() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                listener.next();
                threadState = 3;
            }
        });
    }

    /**
     * Leaving through the settings or help page records threadState 2 or 4. connectApThread reads
     * that value when the fragment resumes.
     */
    private void setClickListeners() {
        viewHolder.btnBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.last();
            }
        });

        viewHolder.btnGoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityUtils.openWifiSettings(self);
                activity.beforeLeavePage();
                // State 2 makes the next connectApThread run show the loading dialog and poll.
                threadState = 2;
            }
        });
        viewHolder.tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BindApSelectHelpActivity.class);
                // BindApSelectHelpActivity reads this key to fill its texts with the device-type
                // name.
                intent.putExtra("deviceTypeKey", deviceTypeName);
                startActivity(intent);
                activity.beforeLeavePage();
                threadState = 4;
            }
        });
    }

    /**
     * Picks the device name and step illustration from deviceType 0 to 4. Any other value falls
     * back to the camera text and image.
     */
    private void setupViews() {
        viewHolder.tvBarTitle.setText(R.string.select_device_wifi);
        viewHolder.tvHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.tvHelp.getPaint().setAntiAlias(true);

        deviceTypeName = "";
        Logger.info("deviceType", "mIBindData.getRequestBindBase().deviceType: " + addDeviceActivity.getRequestBindBase().deviceType);
        if (addDeviceActivity.getRequestBindBase().deviceType == 0) {
            deviceTypeName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.camera);
            stepImageRes = R.drawable.wifi_conect_ap_ipc;
        } else if (addDeviceActivity.getRequestBindBase().deviceType == 1) {
            deviceTypeName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.lamp);
            stepImageRes = R.drawable.wifi_conect_ap_iot;
        } else if (addDeviceActivity.getRequestBindBase().deviceType == 2) {
            deviceTypeName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.socket);
            stepImageRes = R.drawable.wifi_conect_ap_iot;
        } else if (addDeviceActivity.getRequestBindBase().deviceType == 3) {
            deviceTypeName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.smart_base_station);
            stepImageRes = R.drawable.wifi_conect_ap_base_station;
            Logger.info("deviceType", "BASE_STATION step1_img_id: " + stepImageRes);
        } else if (addDeviceActivity.getRequestBindBase().deviceType == 4) {
            deviceTypeName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.smart_battery_ipc);
            stepImageRes = R.drawable.wifi_conect_ap_battery_ipc;
            Logger.info("deviceType", "BASE_STATION step1_img_id: " + stepImageRes);
        } else {
            deviceTypeName = AppContextHolder.getInstance().getContext().getResources().getString(R.string.camera);
            stepImageRes = R.drawable.wifi_conect_ap_ipc;
        }

        Logger.info("deviceType", "step1_img_id: " + stepImageRes);
        // The first two format strings take the device name; the step-2 string takes the app name
        // instead.
        viewHolder.tvConnectWifi.setText(String.format(AppContextHolder.getInstance().getContext().getString(R.string.connect_to_your_camera_wifi), deviceTypeName));
        viewHolder.tvStep1.setText("1." + String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.step1_open_phone_setting_and_connect_to_camera_wifi), deviceTypeName));
        viewHolder.tvStep2.setText("2." + String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.step2_connected_suc_and_go_back_app), getResources().getString(R.string.app_name)));

        viewHolder.imgStep1.setImageResource(stepImageRes);
    }

    /**
     * Opens the bind process once the phone has joined the device's AP Wi-Fi.
     */
    class ApConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("BindApSelectFragment2 ApConnectReceiver", "action:" + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkInfo.isConnected()) {
                    String ssid = wifiInfoHelper.getCurrentSsid();
                    if (WifiSsidUtils.isDeviceApSsid(ssid)) {
                        Logger.debug("ApConnectReceiver", "ssid:" + ssid);
                        context.unregisterReceiver(this);
                        Intent intent2 = new Intent(activity, AddDeviceActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent2);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("BindApSelect2Fragment", "onActivityResult:BindAp");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not an AddDeviceActivity, the cast throws. The catch only logs it,
            // leaving addDeviceActivity, listener and apModeType unset.
            addDeviceActivity = (AddDeviceActivity) activity;
            listener = (AddDeviceListener) activity;
            if (addDeviceActivity.getRequestBindBase().bindWay == 1) {
                apModeType = 1;
            } else if (addDeviceActivity.getRequestBindBase().bindWay == 6) {
                apModeType = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every attach restarts the state machine at 1, so the first connectApThread run polls.
        this.threadState = 1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ap_select, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver exists only in mode 1. unregisterReceiver throws
            // IllegalArgumentException when onReceive has already unregistered it, so the catch
            // covers that case.
            if (apModeType == 1) {
                if (apConnectReceiver != null) {
                    activity.unregisterReceiver(apConnectReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;  // 阻止线程跳转
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the user returns from another page, polling is cut to 8 rounds of about one second
        // each, counted from zero.
        if (paused) {
            paused = false;
            maxTryCount = 8;
            tryCount = 0;
        }

        // Mode 1 polls only if the phone is already on a device AP; otherwise ApConnectReceiver
        // brings the user back once one is joined. Mode 2 polls unconditionally.
        if (apModeType == 1) {
            String ssid = wifiInfoHelper.getCurrentSsid();
            if (WifiSsidUtils.isDeviceApSsid(ssid)) {
                Logger.debug("ApConnectReceiver", "ssid:" + ssid);
                ThreadUtils.startThread(connectApThread);
            }
        } else if (apModeType == 2) {
            ThreadUtils.startThread(connectApThread);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new ViewHolder();
        viewHolder.initViews(view);

        // Created here, before onResume and the receiver both read the current SSID through it.
        wifiInfoHelper = new BindHelper(activity);

        Logger.info("TAG", "onViewCreated_threadState: " + threadState);

        setupViews();
        setClickListeners();

        Logger.printf("bindApSelect2Fragment mApModeType: %d", apModeType);
        if (apModeType == 1) {
            apConnectReceiver = new ApConnectReceiver();
            WifiStateUtils.registerConnectivityReceiver(activity, apConnectReceiver);
        }
    }

    class ApStateHandler extends WeakFragmentHandler<BindApSelect2Fragment> {

        public ApStateHandler(BindApSelect2Fragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(BindApSelect2Fragment fragment, Message msg) {
            // 100 shows the loading dialog (through hideWaiting) and 101 dismisses it.
            switch (msg.what) {
                case 100:
                    fragment.hideWaiting();
                    break;
                case 101:
                    fragment.dismissLoading();
                    break;
            }
        }
    }

    /**
     * Checks that the device's server answers, then hands off to checkConnectedThread.
     */
    Thread connectApThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // States 3 and 4 end the run at once. State 2 shows the loading dialog, and 2 or 1
            // move to 3, so polling runs once per attach or settings visit.
            if (threadState == 3) {
                return;
            } else if (threadState == 4) {
                return;
            } else if (threadState == 2) {
                handler.sendEmptyMessage(100);
                threadState = 3;
            }

            if (threadState == 1) {
                threadState = 3;
            }

            // Tries once a second until the server answers, the fragment pauses, or the budget
            // runs out. On success it returns without dismissing the loading dialog, because
            // checkConnectedThread dismisses it later.
            while (!paused && tryCount < maxTryCount) {
                boolean res = isIpcServerReachable();
                if (res && !paused) {
                    ThreadUtils.startThread(checkConnectedThread);
                    return;
                }
                ++tryCount;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // The budget ran out or the fragment paused, so the loading dialog is dismissed. The
            // tip appears only if still in the foreground.
            handler.sendEmptyMessage(101);

            if (!paused) {
                checkWifiAndShowTip();
            }
        }
    });

    /**
     * Asks the device for its parameters and decides between binding and refusing, based on the
     * firmware version and apModeType.
     */
    Thread checkConnectedThread = new Thread(new Runnable() {
        @Override
        public void run() {
            tryCount = 0;

            if (threadState == 2) {
                handler.sendEmptyMessage(100);
                threadState = 3;
            }

            while (!paused && tryCount < maxTryCount) {
                XmDevParamsFromAp devParam = getConnectedApInfo();
                if (devParam != null) {
                    Logger.info("BindApSelect2Fragment", "isConnectedSmartApMode param: " + devParam.toString());
                    // The MAC id becomes the bind uuid and the AP adding version is stored before
                    // any decision, so both are kept even when binding is refused.
                    addDeviceActivity.getData().uuid = devParam.getMac_id();
                    addDeviceActivity.getData().ap_adding_ver = devParam.getAp_adding_ver();

                    // Version 5 or later binds only in mode 2; mode 1 shows the mismatch dialog
                    // instead. Older firmware goes to goBindIfApMode.
                    boolean res = isVersionAtLeast5(devParam.getVersion());
                    if (res) {
                        if (apModeType == 2) {
                            handler.sendEmptyMessage(101);
                            goBind();
                        } else if (apModeType == 1) {
                            showDialog(R.string.ap_mode_can_not_bind_smart_ap_ipc);
                        }

                    } else {
                        goBindIfApMode();
                    }

                    handler.sendEmptyMessage(101);
                    return;
                }

                // No parameters yet. Once tryCount exceeds 2 (after the fourth failed query), mode
                // 1 binds anyway. Mode 2 keeps polling and dismisses the loading dialog on each
                // later round.
                if (tryCount > 2) {
                    handler.sendEmptyMessage(101);
                    if (apModeType == 1) {
                        goBind();
                        return;
                    }
                }
                ++tryCount;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached when the budget runs out with no parameters. Mode 1 gets here only if the
            // budget is under four rounds.
            if (!paused) {
                showSmartApCannotBindDialog();
            }
        }
    });

    /**
     * Uses the same gateway derivation as isIpcServerReachable. checkConnectedThread treats a null
     * result as no answer yet.
     */
    private XmDevParamsFromAp getConnectedApInfo() {
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int intIp;

        // base station
        if (addDeviceActivity.getRequestBindBase().deviceType == 3) {
            intIp = IpAddressConverter.convert(dhcp.gateway);
        } else {
            intIp = dhcp.gateway;
        }

        return XmSdkManager.getInstance().XmGetIpcMacAndDevTypeNew(intIp);
    }

    private void showDialog(final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a dialog from here is showing, further requests are dropped, so repeated
                // failures show one message instead of a stack.
                if (infoDialog != null && infoDialog.isShowing()) {
                    return;
                }
                infoDialog = new PwInfoDialog(activity);
                infoDialog.setTitle(R.string.dialog_title);
                infoDialog.setContent(resId);
                infoDialog.hideCancelButton();
                infoDialog.setOkText(R.string.confirm, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        infoDialog.dismiss();
                    }
                });
                infoDialog.show();
            }
        });
    }

    /**
     * Runs for handler message 100 and shows the activity's loading dialog.
     */
    private void hideWaiting() {
        activity.showLoadingDialog();
    }

    /**
     * Builds a new dialog with a custom text view on every call. It is not stored in infoDialog,
     * so showDialog's duplicate check does not cover it.
     */
    private void showMobileDataTipDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final PwInfoDialog tipDialog = new PwInfoDialog(activity);
                tipDialog.hideTitle();
                View view = LayoutInflater.from(activity).inflate(R.layout.item_textview, null);
                TextView tvContent = view.findViewById(R.id.tv_content);
                tvContent.setText(R.string.can_not_connect_ap_please_close_mobile_data);
                tipDialog.setCustomView(view);
                tipDialog.hideCancelButton();
                tipDialog.setOkTextSize(15);
                tipDialog.setOkText(R.string.confirm, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        tipDialog.dismiss();
                    }
                });
                tipDialog.show();
            }
        });
    }

    /**
     * Holds the views of fragment_ap_select, filled once in onViewCreated.
     */
    class ViewHolder {
        private TextView tvBarTitle, tvConnectWifi, tvStep1, tvStep2, tvHelp;
        private ImageButton btnBarBack;
        private Button btnGoSetting;
        private ImageView imgStep1;

        public void initViews(View view) {
            tvBarTitle = view.findViewById(R.id.tv_bar_title);
            tvConnectWifi = view.findViewById(R.id.tv_connect_to_your_wifi);
            tvStep1 = view.findViewById(R.id.tv_step1);
            tvStep2 = view.findViewById(R.id.tv_step2);
            btnBarBack = view.findViewById(R.id.btn_bar_back);
            btnGoSetting = view.findViewById(R.id.btn_go_setting);
            tvHelp = view.findViewById(R.id.tv_help);
            imgStep1 = view.findViewById(R.id.img_step1);
        }
    }
}
