package com.pelrelio.activity.main.device;

import android.Manifest;
import android.app.ActionBar;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.un.componentax.utils.AppSettings;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudInformation;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmMgrBaseConnect;
import com.xmcamera.core.model.XmParamPushToken;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ads.CloudAdLoader;
import callback.DeviceListCallback;
import countrypicker.CountryPickerParams;
import database.DbManager;
import deviceitem.DeviceListItem;
import devicemonitor.DeviceMonitor;
import devicemonitor.LocalDeviceMonitor;
import devicemonitor.RemoteDeviceMonitor;
import files.PathUtil;
import json.DeviceInfoFormatter;
import listitem.ListItem;
import logger.LogUtil;
import navigation.BindNavigator;
import navigation.ConnectivityUtils;
import notification.NotificationUtil;
import record.PlayRecordCleaner;
import server.ServerConfig;
import store.CountryHelper;
import store.PrefsHelper;
import timeformat.TimeUtil;
import tracing.CallStack;
import tracing.Logger;
import utils.BindHelper;
import utils.BindLogger;
import utils.CountryCodeUtil;
import utils.StringChecker;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, DeviceListCallback {

    List<MdXmDevice> devices;

    XmAccount account;

    AdapterDeviceList adapter;
    /**
     * Cloud query results, keyed by camera id.
     */
    Map<Integer, XmCloudResult> cloudResults;   //缓存的

    DeviceListViews viewHolder = null;

    Handler handler = new DeviceListHandler(this);

    DeviceMonitor monitor;

    private PopupWindow popupWindow;

    private BindHelper cameraMgrDialog;

    boolean isLocalLogin = false;

    private CloudAdLoader checkHelper;

    private long lastClickTime = 0;

    public static String countryCode = "";
    private PwInfoDialog changeCountryDialog;

    /**
     * Also serves as the lock object while merging 4G parameters.
     */
    private volatile Map<String, Xm4GDeviceParam> cachedParams = new HashMap<>();

    private boolean isReloginToIoTServer = false;

    /**
     * 通知权限申请时间的锁
     */
    private final Object lock = new Object();

    private boolean isConnectedToApWifi() {
        LogUtil.info("[FragmentDeviceListV3]checkIsConApWifi() called"
                + ", stack=[" + CallStack.get() + "].");
        //wifi名字
        String ssid = cameraMgrDialog.getWifiSsid();
        LogUtil.info("[FragmentDeviceListV3]checkIsConApWifi() ssid=[" + ssid + "].");
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // A phone joined to the camera's AP has an SSID starting with "IPC365". A null or empty
        // SSID counts as not connected.
        if (ssid.startsWith("IPC365")) {
            return true;
        }
        return false;
    }

    private void showServerTipPopup() {
        Logger.print("v2DeviceListFrag", "initServerTipPop switchServer");
        View pview = LayoutInflater.from(activity).inflate(R.layout.result_popupwindow_layout, null);
        TextView tv = (TextView) pview.findViewById(R.id.tv_result);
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
                // Dismissing resets the window alpha to fully opaque and undoes any dimming.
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
        boolean enabled = NotificationUtil.isEnabled(activity);
        LogUtil.info("FragmentDeviceListV3:[Push]checkNotificationPermission enabled=" + enabled);

        Application application = activity.getApplication();
        if (enabled) {
            // 清除请求通知权限相关时间记录
            clearNotificationPermissionRequest(application);
            return;
        }

        long time = getNotificationRequestTime(application);
        // Any stored time means the user was already asked, so they are not prompted again.
        if (time > 0) {
            LogUtil.info("FragmentDeviceListV3:[Push]checkNotificationPermission requested on="
                    + TimeUtil.format(time));
            return;
        }

        // Re-read inside the lock so that two calls racing past the first check cannot both record
        // a time and both prompt. The time is saved before any dialog or system request, so a
        // denied user is asked only once until notifications are enabled and the record is
        // cleared.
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
                        LogUtil.info("FragmentDeviceListV3:[Push]checkNotificationPermission dialog confirm.");
                        AppSettings.openNotificationSettings(activity);
                    }
                });
                pwInfoDialog.setCancelText(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        LogUtil.info("FragmentDeviceListV3:[Push]checkNotificationPermission dialog cancel.");
                    }
                });
                pwInfoDialog.show();
            }
        };

        // From API 33 notifications need the runtime POST_NOTIFICATIONS permission. Below that
        // there is no runtime permission, and the user can only enable notifications in settings.
        if (Build.VERSION.SDK_INT >= 33) {
            String permission = Manifest.permission.POST_NOTIFICATIONS;
            int permissionCode = ContextCompat.checkSelfPermission(activity, permission);
            LogUtil.info("FragmentDeviceListV3:[Push]checkNotificationPermission 13 permission=" + permissionCode);
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (permissionCode == 0) {
                return;
            }
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            LogUtil.info("FragmentDeviceListV3:[Push]checkNotificationPermission shouldShow=" + shouldShow);
            // A rationale is shown only after an earlier denial, so the settings dialog is used
            // instead of requesting again. Otherwise the system request is made with request code
            // 1.
            if (shouldShow) {
                r.run();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            }
        } else {
            LogUtil.info("FragmentDeviceListV3:[Push]checkNotificationPermission below 13. show dialog.");
            // 让用户手动开启
            r.run();
        }
    }

    private void updateDeviceAlarmState(MdXmDevice data) {
        if (devices == null) {
            return;
        }
        for (MdXmDevice target : devices) {
            // Devices are matched by camera id, and only the first match gets the alarm state.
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

    private void loadNativeAd3() {
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            LogUtil.info("[FragmentDeviceListV3]loadNativeAd() cancel, accout is null.");
            return;
        }
        // No ads are loaded for local or demo accounts.
        if (account.isLocal() || account.isDemo()) {
            LogUtil.info("[FragmentDeviceListV3]loadNativeAd()"
                    + " cancel, account is local or demo"
                    + ", account=[" + account + "].");
            return;
        }
        int userId = account.getmUserId();
        LogUtil.info("[FragmentDeviceListV3]loadNativeAd()"
                + " called"
                + ", userId=[" + userId + "].");
        checkHelper = new CloudAdLoader(3);
        checkHelper.load(activity,
                viewHolder.adContainerParent,
                viewHolder.adContainer,
                userId);
    }

    private void showChangeCountryDialog2() {
        Logger.print("FragmentDeviceListV3", "showChangeCountryDialog() called");
        changeCountryDialog = new PwInfoDialog(getActivity());
        changeCountryDialog.hideTitle();
        View contentView2 = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        TextView contentTv = (TextView) contentView2.findViewById(R.id.tv_content);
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
                if (ServerConfig.get().getServerCode(currentCode).equals(xmGetServerCode)) {
                    // Static field, so the chosen code is shared by every instance of this
                    // fragment.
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
                BindNavigator.openForResult(activity, countryPickerParams, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int request, int resultCode, Intent data) {
                        // The country is applied only when the picker returns result code 101.
                        if (resultCode == 101) {
                            String countryCode = data.getStringExtra("countryCode");
                            onCountrySelected(countryCode);
                        }
                    }
                });
            }
        });
        changeCountryDialog.setOkTextSize(15);
        changeCountryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on key-up only and consumed, so the dialog closes without the
                // back press reaching anything else.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && changeCountryDialog.isShowing()) {
                    changeCountryDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The dialog is shown on the UI thread, so this method may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeCountryDialog.show();
            }
        });
    }


    private void logoutAccount() {
        activity.showLoading();
        // SDK logout calls run off the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                XmAccount account = xmSystem.xmGetCurAccount();
                if (account != null) {
                    String username = account.getmUsername();
                    // An empty push token is registered for the account while it is still logged
                    // in, then both the normal and IoT sessions are logged out.
                    XmParamPushToken xmParamPushToken = new XmParamPushToken(username, account.getmTokenType(), "");
                    xmSystem.XmSetPushToken(xmParamPushToken);
                }
                xmSystem.xmLogout();
                xmSystem.xmIotLogout();
                activity.toLoginPage();
            }
        }).start();
    }


    final void removeDevice(int cameraId, String uuid) {
        deleteDeviceSnapshot(cameraId);

        // Key format is "TimeZone<userId>_<cameraId>", for example "TimeZone12_34".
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
    private synchronized void mergeCloud4GDeviceParams(Map<String, Xm4GDeviceParam> oldMap, Map<String, Xm4GDeviceParam> newMap, String uuid) {
        LogUtil.info("4GCardInfo merge4GDeviceParams oldMap: " + new DeviceInfoFormatter().format(oldMap));
        LogUtil.info("4GCardInfo merge4GDeviceParams newMap: " + new DeviceInfoFormatter().format(newMap));
        // The method is synchronized on the fragment and this block also locks on cachedParams.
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
            // Every key in oldMap, not only the merged ones, is pushed to its list item. A camera
            // id of 0 or a missing adapter item skips the key.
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
        // The adapter is notified on the UI thread because this merge can run on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.info("mAdapterDeviceList.notifyDataSetChanged() 1");
                adapter.notifyDataSetChanged();
            }
        });
    }




    final void updateCloudInfo(int cameraid, boolean isupdate, boolean isrefresh) {
        if (cameraid == 0) {
            return;
        }

        if (isrefresh) {
            openCloudPurchaseWithUpdate(cameraid, isupdate);
        }

        if (cloudResults != null && cloudResults.size() > 0) {
            XmCloudResult cloudResult = cloudResults.get(cameraid);
            if (cloudResult != null) {
                // An update result is always set to style 4. A cloud result is changed only from
                // style 1 to 3, and other styles are kept.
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
                    if (StringChecker.isNotEmpty(uuid)) {
                        // Per-device key is the prefix, then the user id, then the uuid with no
                        // separator. User 12 and uuid "abc" give
                        // "SP_KEY_QueryCloudInformation_Json12abc". The whole map below uses the
                        // same prefix with only the user id.
                        PrefsHelper.putString(AppContextHolder.getInstance().getContext(),
                                "SP_KEY_QueryCloudInformation_Json" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId() + uuid, deviceInfoFormatter.format(cloudResult));
                    }
                }
                // The in-memory cache is keyed by camera id but is stored keyed by uuid. Camera
                // ids that xmFindDevice no longer knows are left out of the stored map.
                Map<String, XmCloudResult> cloudResults1 = new HashMap<>();
                Iterator<Integer> iterator = cloudResults.keySet().iterator();
                while (iterator.hasNext()) {
                    int cldId = iterator.next();
                    LogUtil.debug("FragmentDeviceListV3", "xmFindDevice: 4");
                    if (xmSystem.xmFindDevice(cldId) != null) {
                        cloudResults1.put(xmSystem.xmFindDevice(cldId).getmUuid(), cloudResults.get(cldId));
                    }
                }
                DeviceInfoFormatter deviceInfoFormatter = new DeviceInfoFormatter();
                PrefsHelper.putString(AppContextHolder.getInstance().getContext(),
                        "SP_KEY_QueryCloudInformation_Json" + XmSdkManager.getInstance().xmGetCurAccount().getmUserId(), deviceInfoFormatter.format(cloudResults1));
            }
        }
        updateCloudItem(cameraid);
    }



    final void deleteDeviceUI(int cameraid) {
        LogUtil.debug("FragmentDeviceListV3", "deleteDeviceUI_mCameraid: " + cameraid);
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
        // The device is removed from both the model list and the adapter, first match only. The
        // cloud popup is refreshed even if no device matched.
        if (device != null) {
            devices.remove(device);
            LogUtil.info("deleteDeviceUI mDevs.remove(device);");
            List<ListItem> list = adapter.getItems();
            ListItem listItem;
            DeviceListItem deviceItem;
            for (int i = 0; i < list.size(); i++) {
                LogUtil.info("deleteDeviceUI i2: " + i);
                listItem = list.get(i);
                if (listItem instanceof DeviceListItem) {
                    deviceItem = (DeviceListItem) listItem;
                    if (deviceItem.device.getDevInfo().getmCameraId() == cameraid) {
                        int position = adapter.indexOfItem(deviceItem);
                        LogUtil.info("deleteDeviceUI_position: " + position);
                        adapter.removeItemAt(position);
                        break;
                    }
                }
            }
        }
        LogUtil.debug("serverCode", "deleteDeviceUI: over");
        refreshCloudPopupState();

    }


    /**
     * 移除设备共享用户
     */
    private void netTaskRemoveShareUser(int mCameraid, int userId1) {
        activity.showLoading();
        Logger.print("AAAAA", "V3DeviceListFragment ===netTaskRemoveShareUser=== :" + mCameraid
                + "," + userId1);
        xmSystem.xmDeleteShareDevice(mCameraid, userId1, new OperateCallback(this, mCameraid));
    }

    final void clearMonitorDevice(int cameraId) {
        // Only a local monitor keeps its own device list that needs pruning.
        if (monitor instanceof LocalDeviceMonitor) {
            LocalDeviceMonitor localDeviceMonitor = (LocalDeviceMonitor) monitor;
            localDeviceMonitor.removeDevice(cameraId);
            deleteDeviceSnapshot(cameraId);
        }
    }

    final void deleteDeviceSnapshot(int mCameraid) {
        String path = PathUtil.getDirectory(account.getmUsername(), mCameraid);
        // Snapshot file is "<cameraId>.jpg" in the user's device directory, for example "34.jpg".
        File file = new File(path + File.separator + mCameraid + ".jpg");
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 点击设备
     */
    final void onClickDevToPlay(MdXmDevice dev, int playCheckStep) {
        LogUtil.info("=====onClickDevToPlay===== step:" + playCheckStep);
        if (dev == null) {
            return;
        }

        // Playback needs either Wi-Fi or a mobile network.
        if (!cameraMgrDialog.isWifiConnected() && !cameraMgrDialog.isMobileNetworkAvailable()) {
            LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay showNetUnConnectNetDialog: ");
            showNoNetDialog();
            return;
        }
        LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay xmCheckDevIsCommonServer: 5");
        // Devices not on the common server go to the server change dialog before any other check.
        if (!xmSystem.xmCheckDevIsCommonServer(dev.getDevInfo().getmCameraId())) {
            LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay showServerChangeDialog: ");
            showServerChangeDialog(dev);
            return;

        }
        LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay dev.isOnline(): " + dev.isOnline());
        if (!dev.isOnline()) {
            // With a local login, an offline device only triggers the network state notice.
            if (isLocalLogin) {
                ConnectivityUtils.notifyNetworkState(hostContext);
            } else {
                int cameraId = dev.getDevInfo().getmCameraId();
                DeviceListItem item = adapter.findItemByCameraId(cameraId);
                LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay item.mCloudState: " + item.cloudState);
                // An offline device whose cloud state is 4 or more opens the cloud page. Otherwise
                // the user only sees the not-online toast.
                if (item.cloudState >= 4) {
                    openCloudActivity(cameraId);
                } else {
                    BindLogger.showToast(activity, R.string.camera_is_not_online);
                }
            }
            return;
        }

        // The steps fall through in order: cellular check, then upgrade check, then play. Passing
        // 1 skips the cellular check and passing 2 skips both, so a later step never repeats an
        // earlier check.
        switch (playCheckStep) {
            case 0:
                LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_NoChecked");
                // On mobile data the user must confirm cellular playback first.
                if (cameraMgrDialog.isMobileNetworkAvailable()) {
                    // 使用流量播放
                    showCellularResumeDialog(dev);
                    return;
                }
                // fall through
            case 1:
                LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_PlayInMobileNetChecked");
                if (!dev.isUnUpgradeRemind()) {
                    LogUtil.info("=====CheckHaveDeviceUpgrade=====1");
                    if (hasDeviceUpgrade(dev)) {
                        LogUtil.info("=====CheckHaveDeviceUpgrade=====2");

                        // The upgrade prompt is shown only for non-IoT devices that report an
                        // available version.
                        if (StringChecker.isNotEmpty(dev.getmHaveVersion()) && !dev.getDevInfo().isIotDevice()) {
                            checkUpgrade(dev);
                            return;
                        }
                    }
                }
                // fall through
            case 2:
                LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_PlayIgnoreUpgradeChecked");
                break;
            default:
                break;
        }

        LogUtil.debug("FragmentDeviceListV3", "playDevice onClickDevToPlay playDevice(dev): ");
        playDevice2(dev);
    }

    private void deviceUnBind(XmDevice device) {
        if (device == null) {
            LogUtil.info("[FragmentDeviceListV3]DeviceUnBind() fail, device = [" + device + "]");
            return;
        }
        int cameraId = device.getmCameraId();
        LogUtil.info("[FragmentDeviceListV3]DeviceUnBind() dev = [" + cameraId + "]");
        activity.showLoading();
        String uuid = device.getmUuid();
        // IoT deletion is synchronous and returns a result. Local cleanup, the brief refresh and
        // dismissing the loading happen here, and the method returns. The non-IoT path finishes in
        // DeleteDeviceCallback.
        if (device.isIotDevice()) {
            if (xmSystem.xmDeleteIotDevice(device.getmUuid())) {
                LogUtil.info("===xmDeleteIotDevice=== suc");
                // SP_IOT_CONFIG entries are keyed by the camera id as a string.
                activity.getSharedPreferences("SP_IOT_CONFIG", 0).edit().remove(String.valueOf(cameraId)).apply();
                LogUtil.info("serverCode deleteDeviceUI: 2");
                deleteDeviceUI(cameraId);
                if (monitor != null) {
                    LogUtil.info("mMonitor.refreshBrief(): 1");
                    DeviceMonitor deviceMonitor = monitor;
                    if (deviceMonitor instanceof RemoteDeviceMonitor) {
                        ((RemoteDeviceMonitor) deviceMonitor).refreshBrief();
                    } else {
                        deviceMonitor.refreshBrief();
                    }
                }
            } else {
                LogUtil.info("===xmDeleteIotDevice=== fail");
                BindLogger.showToast(activity, R.string.delete_camera_failed);
            }
            activity.dismissLoading();
            return;
        }
        LogUtil.info("DeviceUnBind  mCameraid:" + cameraId + ",device.getmUuid:" + device.getmUuid());
        xmSystem.xmDeleteDevice(cameraId, device.getmUuid(), new DeleteDeviceCallback(this, cameraId, uuid, device));
    }

    final void onDeviceItemEvent(int cameraId) {
        handleDeviceItemEvent(cameraId);
    }

    private void playDevice2(MdXmDevice device) {
        if (device == null) {
            return;
        }
        if (!device.isOnline()) {
            BindLogger.showToast(activity, R.string.camera_is_not_online);
            return;
        }
        // Devices with owner type 3 first get a LAN manager connection to their own IP and TCP
        // port, and playback starts only on success. All others open directly.
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice xmDevice = device.getDevInfo();
            XmMgrBaseConnect mgrBaseConnect = new
                    XmMgrBaseConnect(2,
                    xmDevice.getmIpcIp(),
                    xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId()
            );
            LogUtil.info("playDevice xmSetMgrConnect mgr: " + new DeviceInfoFormatter().format(mgrBaseConnect));
            activity.showLoading();
            // Message 115, sent 10 seconds later, acts as the timeout for the LAN connect. Both
            // callbacks remove it so it cannot fire after a result has arrived.
            handler.sendEmptyMessageDelayed(115, 10000);

            xmSystem.xmSetLanMgrConnect(mgrBaseConnect, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo errInfo) {
                    LogUtil.info("playDevice onErr info: " + new DeviceInfoFormatter().format(errInfo));
                    handler.removeMessages(115);
                    activity.dismissLoading();
                    BindLogger.showToast(getActivity(), R.string.communication_failed);
                }

                @Override
                public void onSuc() {
                    handler.removeMessages(115);
                    startPlayDevice(device, 0);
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

}
