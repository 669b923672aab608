package com.pelrelio.activity.main.device;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmCloudInformation;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmPermissonAction;
import com.xmcamera.core.model.XmSchedule;
import com.xmcamera.core.sysInterface.IXmExtraBinderManager;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;
import util.BindLogger;
import util.CountryStore;
import util.IntentResolver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.AccountMasker;
import action.DeviceActionHandler;
import cloud.Cloud4GParamLoader;
import devicelist.DeviceListCallback;
import item.ListItem;
import log.Logger;
import monitor.DeviceMonitor;
import navigation.BindNavigator;
import request.IotRequest;
import result.IotResult;
import result.ResultCodes;
import server.ServerRegistry;
import thread.ThreadUtils;
import transition.ActivityTransition;

import debug.DebugLog;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener ,DeviceListCallback{
    private static final String TAG = "FragmentDeviceListV3";

    List<MdXmDevice> devices;
    DeviceMonitor monitor;
    private PwInfoDialog passwordDialog;
    private PwInfoDialog serverChangeDialog;
    private PwInfoDialog cellularDialog;
    private PwInfoDialog noNetDialog;
    private PwInfoDialog reLoginDialog;
    private PwInfoDialog wifiReminderDialog;
    private PwInfoDialog refreshFailedDialog;
    private PopupWindow popupWindow;
    boolean isLocalLogin;
    int purchaseCameraId;
    DeviceListViews viewHolder;
    private IXmExtraBinderManager binderManager;
    Map<Integer, XmCloudResult> cloudResults;
    boolean isRefreshing = false;
    /**
     * Both maps are keyed by device UUID. cachedParams holds loader results, while deviceParamMap
     * holds parameters read from devices.
     */
    private volatile Map<String, Xm4GDeviceParam> cachedParams = new HashMap<>();
    private volatile Map<String, Xm4GDeviceParam> deviceParamMap = new HashMap<>();
    DeviceActionHandler adapterAction = new DeviceListActionHandler(this);
    Handler handler = new DeviceListHandler(this);
    private long lastRefreshTime = 0L;

    /**
     * Carries a device and its firmware name and description to the handler through Message.obj.
     */
    private class DeviceMessage {
        MdXmDevice device;
        String firmwareName;
        String firmwareDesc;
    }

    /**
     * Returns the first camera id, in cloudResults key order, that passes every check: a non-null
     * result, a device known to xmSystem with owner type 0, an online entry in devices, and a
     * cloud priority of 1. Returns -1 when none qualifies. With several matches, the winner
     * depends on the map's iteration order.
     */
    private int findPriorityCameraId() {
        for (int cameraId : cloudResults.keySet()) {
            XmCloudResult result = cloudResults.get(cameraId);
            DebugLog.d("showCloudAndValueaddDialog getForcePop result: " + result);
            if (result == null) continue;
            DebugLog.i(TAG, "xmFindDevice: 2");
            if (xmSystem.xmFindDevice(cameraId) == null)
                continue;
            DebugLog.i(TAG, "xmFindDevice: 3");
            if (xmSystem.xmFindDevice(cameraId).getmOwnerType() != 0)
                continue;
            DebugLog.d("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog getForcePop mDevs.size(): " + devices.size());

            for (MdXmDevice device : devices) {
                if (device.getDevInfo().getmCameraId() == cameraId) {
                    DebugLog.d("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog getForcePop device.isOnline(): " + device.isOnline());
                    if (device.isOnline()) {
                        if (result.getCloud().getPriority() == 1) {

                            return cameraId;
                        }
                        // Once the online entry for this camera is found without priority 1,
                        // scanning stops for this id. Offline entries with the same id do not stop
                        // the scan.
                        break;
                    }
                }
            }
        }
        return -1;
    }

    private long getNotificationRequestTime(Application application) {
        BaseActivity baseActivity = activity;
        // Returns 0 when the fragment has no activity.
        if (baseActivity == null) {
            return 0L;
        }
        return baseActivity.getLongPreference("sp_notification_permission_request");
    }

    private void showServerChangeDialog(final MdXmDevice device) {
        Logger.i("deviceListFra", "showServerChangeDialog switchServer");
        serverChangeDialog = new PwInfoDialog(activity);
        serverChangeDialog.setContent(R.string.if_you_want_to_play_the_camera_you_need_to_relogin);
        serverChangeDialog.setOkText(R.string.login_again, new ConfirmListener() {
            @Override
            public void onConfirm() {

                // The NeedReLogin flag is committed synchronously, and the country code for the
                // device's server is saved before relocation starts. Both are therefore persisted
                // before relocateServer runs.
                SharedPreferences getSharedPreferences = activity.getSharedPreferences("SHAREDPERENCES_NAME", 0);
                SharedPreferences.Editor sharedata = getSharedPreferences.edit();
                sharedata.putBoolean("NeedReLogin", true);
                sharedata.commit();

                String countryCode = ServerRegistry.getInstance().getCountryCode(device.getDevInfo().getmServerCode());
                Logger.d("sysRelocate, getCountryCodeByServerCode countryCode: " + countryCode);
                CountryStore.saveCountryCode(countryCode);

                Logger.i(TAG, "set LoginActivity.NeedReLogin:true");
                relocateServer(device);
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
     * Runs on a worker thread because it may load 4G parameters and query the device. Both exits,
     * the early return and the normal launch, hide the loading indicator shown at the start.
     */
    final void openCloudPurchase4g(final MdXmDevice device) {

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                activity.showLoading();

                XmDevice mDev = device.getDevInfo();

                Xm4GDeviceParam cachedParam = cachedParams.get(mDev.getmUuid());
                Xm4GDeviceParam deviceParam = deviceParamMap.get(mDev.getmUuid());

                // A missing entry in cachedParams triggers a load for this one device. The result
                // is merged back only when the loader returned an entry for this UUID, so a failed
                // load leaves the cache unchanged.
                if (cachedParam == null) {
                    List<MdXmDevice> list = new ArrayList<>();
                    list.add(device);
                    Map<String, Xm4GDeviceParam> xm4GDeviceParamMap = Cloud4GParamLoader.loadParams(activity, list);

                    cachedParam = xm4GDeviceParamMap.get(mDev.getmUuid());
                    if (cachedParam != null) {
                        mergeCloud4GDeviceParams(cachedParams, xm4GDeviceParamMap, mDev.getmUuid());
                    }
                }

                // The device itself is queried only when it is online and deviceParamMap had no
                // entry for it.
                if (deviceParam == null && device.isOnline()) {
                    deviceParam = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId())
                            .XmGet4gDeviceParams(xmSystem.xmGetCurAccount().getmUserId());
                }

                // With the device offline, deviceParam can only come from deviceParamMap, because
                // the live query above needs the device online. This check therefore fires only
                // when both maps hold entries for this UUID whose IMSI or CGSN differ. It then
                // shows the offline toast and skips the purchase page.
                if (cachedParam != null && deviceParam != null && (!cachedParam.getImsi().equals(deviceParam.getImsi())
                        || !cachedParam.getCgsn().equals(deviceParam.getCgsn())) && !device.isOnline()) {
                    BindLogger.showToast(activity, R.string.offline);
                    activity.hideLoading();
                    return;
                }

                // The purchase page always gets non-null IMSI and CGSN extras. They are empty
                // strings when neither the map nor the device supplied parameters.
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

    private void showCellularResumeDialog(final MdXmDevice device) {
        cellularDialog = new PwInfoDialog(activity);
        cellularDialog.setContent(R.string.the_cellular_network_whether_to_continue_to_play);
        cellularDialog.setOkText(R.string.resume_play, new ConfirmListener() {
            @Override
            public void onConfirm() {
                // Play is resumed only when a device was given.
                if (device != null) {
                    onClickDevToPlay(device, 1);
                }
            }
        });
        cellularDialog.show();
    }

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
        app.setAddDevicePending(false);
        app.setAddDeviceCode(null);
        if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            BindLogger.showToast(getActivity(), R.string.you_do_not_have_this_permission);
            return;
        }
        BindNavigator.startAddDevice(activity, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, final int resultCode, Intent data) {
                // The monitor refresh and LED mode refresh run one second after every result,
                // whatever the result code. Result codes 101 or 1 additionally trigger an
                // immediate throttled refresh.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (monitor != null) {
                            DebugLog.i(TAG, "onReceive mMonitor.refresh(): 6");
                            monitor.refresh();
                        }
                        freshLedCtrlMode();
                    }
                }, DEVICE_MONITOR_REFRESH_DELAY);
                if (resultCode == 101
                        || resultCode == 1) {
                    refreshWithThrottle();
                    j6();
                }

            }
        });
    }

    private void showApWifiReminderDialog() {
        // When the phone is not on AP Wi-Fi, the add-device page opens straight away. Otherwise
        // the user must confirm a reminder first.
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

    final void checkCameraVersion(int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new CameraVersionCallback(this, cameraId));
    }

    private void showReLoginDialog() {
        DebugLog.d("showReLoginDialog the_mgr_connect_out_of_time isLocalLogin: " + isLocalLogin);
        // Never shown for a local login.
        if (isLocalLogin) {
            return;
        }
        // The dialog is built once and reused, and it is shown only if not already visible. It has
        // no cancel button and is not cancelable, so confirming is the only way to close it.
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
                    // Saves an empty country code, then ends both the account session and the IoT
                    // session before opening the login screen.
                    CountryStore.saveCountryCode("");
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

    private void showRefreshFailedDialog() {
        // Skipped for a local login. A new dialog is built only when none is currently showing, so
        // at most one is visible at a time. Confirming asks the monitor to retry.
        if (isLocalLogin) {
            return;
        }
        DebugLog.i(TAG, "showRefreshFailedDialog refreshFailedDialog: " + refreshFailedDialog);
        Dialog dialog = refreshFailedDialog;
        if (dialog == null || !dialog.isShowing()) {
            DebugLog.i(TAG, "showRefreshFailedDialog: 3");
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
     * Uses request code 101 and remembers which camera the purchase was opened for.
     */
    final void openCloudPurchase(int cameraId, XmCloudInformation information) {
        Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("sp_key_cloud_sign", information.getURL_set());
        startActivityForResult(intent, 101);
        purchaseCameraId = cameraId;
        ActivityTransition.applyTransition(getActivity());
    }

    final void togglePopupWindow() {
        PopupWindow window = popupWindow;
        if (window != null) {
            if (window.isShowing()) {
                popupWindow.dismiss();
            } else {
                // Dims the whole activity window to 70% alpha before showing the popup. Nothing
                // happens when no popup has been created.
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.alpha = 0.7F;
                activity.getWindow().setAttributes(attributes);
                popupWindow.showAtLocation(viewHolder.rootView, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Requires an entry in cloudResults for cameraId. isUpdate selects the update URL set instead
     * of the cloud one and is also sent as "echoshow".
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

    private void showCopyAccountDialog(final int cameraId) {
        String appPrefix = IntentResolver.getConfigString(getActivity(), "PW_CONFIG_SDK_IDENTIFIER_STRING");
        Logger.i(TAG, "AppTypePrefix:" + appPrefix);
        // When the identifier config is empty or missing, skill binding opens directly without the
        // copy dialog.
        if (TextUtils.isEmpty(appPrefix)) {
            openSkillBinding(cameraId);
        } else {
            final String accountName = AccountMasker.mask(xmSystem.xmGetCurAccount().getmUsername());
            // The dialog is created once, but its texts and listeners are reset on each call. The
            // copy button places the same masked account name on the clipboard.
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
            // Shown through runOnUiThread so the call works from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    copyTextDialog.show();
                }
            });
        }
    }

    CopyTextDialog copyTextDialog;

    /**
     * Opens settings with request code 105.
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
     * Posts message 101 with the camera id in arg1 and the device and firmware texts in obj.
     */
    private void sendDeviceMessage(MdXmDevice device, int cameraId, String firmwareName, String firmwareDesc) {
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.device = device;
        deviceMessage.firmwareName = firmwareName;
        deviceMessage.firmwareDesc = firmwareDesc;
        Message msg = handler.obtainMessage(101);
        msg.obj = deviceMessage;
        msg.arg1 = cameraId;
        handler.sendMessage(msg);
    }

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

    private void showUpdateDialog(final int cameraId, XmCloudResult cloudResult) {
        showCloudInfoDialog(cloudResult.getUpdate(), new UpdatePurchaseConfirmListener(this, cameraId), new DialogCancelListener() {
            @Override
            public void onCancel() {
                updateCloudInfo(cameraId, true, false);
            }
        });
    }

    final void openSchedule(MdXmDevice mDev) {
        XmSchedule schedule = mDev.getDevInfo().getSchedule();
        // A device without a schedule gets a new empty one for its camera, with onlyGet set to 1.
        // This way the editor always receives a non-null schedule.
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

    private void openDevicePlayOrIot(final MdXmDevice device) {
        // IoT type 1 opens lamp settings and type 3 opens generic IoT settings. Type 2 and any
        // other type do nothing.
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

                            // A name returned by the settings screen is written onto the device,
                            // and message 110 is sent to the handler. A delete result code removes
                            // the device through the adapter action handler.
                            if (iotResult.deviceName != null) {
                                device.getDevInfo().setmName(iotResult.deviceName);
                                handler.sendEmptyMessage(110);
                            }
                        }
                        if (resultCode == BindNavigator.toResultCode(ResultCodes.RESULT_LAMP_DELETE)) {
                            adapterAction.onDeviceRemoved(iotRequest.cameraId);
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
                                handler.sendEmptyMessage(110);
                            }
                        }
                        if (resultCode == BindNavigator.toResultCode(ResultCodes.RESULT_LAMP_DELETE)) {
                            adapterAction.onDeviceRemoved(iotRequest.cameraId);
                        }
                    }
                });
            }
        } else {
            // Non-IoT devices open the play screen, with the camera id passed under the key "ID".
            Intent intent2 = new Intent(getActivity(), V2DevicePlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", device.getDevInfo().getmCameraId());
            intent2.putExtras(bundle);
            getActivity().startActivity(intent2);
            ActivityTransition.applyTransition(getActivity());
        }
    }

    private boolean isLanSearching = false;

    final void startLanSearch() {
        DebugLog.i(TAG, "onToDevSetting startSearchDevInLan: ");
        Logger.i(TAG, "===startSearchDevInLan===");
        // Without an AP Wi-Fi connection, the list is refreshed from existing data and no LAN
        // search is made. Otherwise isLanSearching is set before the search begins, cleared on
        // error and set again on success.
        if (!isConnectedToApWifi()) {
            Logger.i(TAG, "===startSearchDevInLan=== err2");
            DebugLog.i(TAG, "onToDevSetting showLocalCacheDevices 2: ");
            refreshAdapterData();
        } else {
            isLanSearching = true;
            DebugLog.i(TAG, "onToDevSetting xmBeginSearchDevInLan 1: ");
            binderManager.xmBeginSearchDevInLan(getActivity(), new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo err) {
                    Logger.i(TAG, "===startSearchDevInLan=== XmErrInfo:" + err.errCode);
                    isLanSearching = false;
                    DebugLog.i(TAG, "onToDevSetting showLocalCacheDevices 3: ");
                }

                @Override
                public void onSuc() {
                    Logger.i(TAG, "===startSearchDevInLan=== onSuc");
                    isLanSearching = true;
                }
            });
        }
    }

    final void openUnionActivity(final MdXmDevice device) {
        Intent intent = null;
        // These three camera ids open the picture view directly, tagged with FromID. Every other
        // camera goes through GotoUnionActivity.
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
}
