package com.pelrelio.activity.main.device;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.view.View;

import bb.VersionChecker;

import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.DateFormatUtil;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.model.XmTimezone;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;
import hb.StringUtils;
import hb.ToastUtil;
import ib.ThreadUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kb.Logger;

import r7.PrefsHelper;

import v6.DeviceListItem;

import x0.LogUtil;

import z3.DeviceInfoFormatter;

import b7.ActionCallback;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ActionCallback {
    AdapterDeviceList adapter;
    List<MdXmDevice> devices;
    Map<Integer, XmCloudResult> cloudResults;
    XmAccount account;
    /**
     * volatile makes a replaced map reference visible to other threads; it does not make the
     * HashMap's own operations thread-safe.
     */
    private volatile Map<String, Xm4GDeviceParam> cachedParams = new HashMap<>();
    int pendingRefreshCount = 0;
    private boolean isRefreshing2 = false;
    /**
     * isRefreshing2 is true only while refreshDelayedCloudItems runs from this runnable, so code
     * reached from that call can tell it is inside the delayed refresh.
     */
    private Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            isRefreshing2 = true;
            refreshDelayedCloudItems();
            isRefreshing2 = false;
        }
    };
    Handler handler = new DeviceListHandler(this);

    /**
     * 刷新云检测列表的数据
     */
    private synchronized void updateAllCloudItems() {
        // synchronized covers only the check and the posting. The runnable runs later on the UI
        // thread and reads cloudResults at that time.
        LogUtil.log("FragmentDeviceListV3", "freshCloudQureyMsg() freshCloudQureyMsg: " + (cloudResults == null ? "null" : ("size = " + cloudResults.size())));
        if (cloudResults == null || cloudResults.isEmpty()) {
            return;
        }
        // Adapter items and change notifications are touched only on the UI thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int cameraId : cloudResults.keySet()) {
                    DeviceListItem item = adapter.findItemByCameraId(cameraId);
                    LogUtil.debug("freshCloudQureyMsg() cameraId: " + cameraId + ", item: " + item);
                    if (item != null) {
                        LogUtil.debug("freshCloudQureyMsg() cameraId: " + cameraId);
                        // Cameras that have a result but no list item are skipped.
                        item.setCloudResult(cloudResults.get(cameraId));
                    }
                }
                LogUtil.debug("freshCloudQureyMsg() mAdapterDeviceList.notifyDataSetChanged() 8");
                // One full refresh after all matching items are updated.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private synchronized void updateCloudItem(final int cameraId) {
        // Single-camera form: only that item's row is redrawn, and nothing happens if the camera
        // has no item.
        Logger.info("FragmentDeviceListV3", "freshCloudQureyMsg(int) mCloudResultMap: " + (cloudResults == null ? "null" : ("size = " + cloudResults.size())));
        if (cloudResults == null || cloudResults.isEmpty()) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceListItem item = adapter.findItemByCameraId(cameraId);
                LogUtil.debug("freshCloudQureyMsg(int) cameraId: " + cameraId + ", item: " + item);
                if (item != null) {
                    // cameraId 所在的项的内容更新
                    LogUtil.debug("freshCloudQureyMsg(int) mCloudResultMap.get(cameraId): " + cloudResults.get(cameraId));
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
        // One key per camera, for example "ignore_upgrade_version_1203" for camera 1203. A new
        // call overwrites the old value, so only the latest ignored version is kept.
        activity.putPrefString("ignore_upgrade_version_" + cameraId, updateVersion);
    }

    /**
     * 忽略该设备当前的固件版本
     */
    private void ignoreUpgradeVersion(MdXmDevice device) {
        saveIgnoredUpgradeVersion(device.getDevInfo().getmCameraId(), device.getmHaveVersion());
    }

    /**
     * 刷新所有设备的云状态
     */
    private void refreshCloudStateAll() {
        LogUtil.log("FragmentDeviceListV3", "freshCloudState: 0");
        // 刷新所有设备的云状态
        refreshAllCloudStates();
        // UI更新
        updateAllCloudItems();
    }

    /**
     * 刷新 cameraId 设备的云状态
     */
    private void refreshCloudStateForCamera(int cameraId, boolean stopSearch) {
        LogUtil.log("FragmentDeviceListV3", "freshCloudState: 3");
        // 刷新单个设备的云状态
        refreshSingleCloudState(cameraId, stopSearch);
        // UI更新
        updateCloudItem(cameraId);
    }

    /**
     * 设置IPC灯光参数
     */
    final void setIpcLedParams(final int cameraId, XmLampControl xmLampControl, final int v) {
        // Both callbacks cast getActivity() to V2MainActivity, so this fragment must be hosted by
        // that activity.
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(xmLampControl, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                ToastUtil.showToast(getActivity(), R.string.set_fail);
                ((V2MainActivity) getActivity()).dismissLoading();
            }

            @Override
            public void onSuc() {
                ((V2MainActivity) getActivity()).dismissLoading();
                DeviceListItem item = adapter.findItemByCameraId(cameraId);
                // The item can be gone by the time the call succeeds. Then ledValue is not stored
                // and no success toast is shown.
                if (item == null) {
                    return;
                }
                item.ledValue = v;
                ToastUtil.showToast(getActivity(), R.string.set_suc);
                handler.sendEmptyMessage(113);
            }
        });
    }

    /**
     * 刷新所有设备的云状态
     */
    private void refreshCloudStateOnce(final boolean stopSearch) {
        LogUtil.log("FragmentDeviceListV3", "freshCloudState: 2");
        refreshCloudStateAll();
    }

    private void clearNotificationPermissionRequest(Application application) {
        if (activity == null) {
            return;
        }
        activity.removePref("sp_notification_permission_request");
    }

    private void saveNotificationPermissionTime(Application application, long j) {
        if (activity == null) {
            return;
        }
        // Written under the same key that clearNotificationPermissionRequest removes. Nothing is
        // stored when activity is null.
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
        // The 4 second wait runs on a worker thread, so the caller is never blocked. If the sleep
        // is interrupted, the exception is caught and no timezone is sent.
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                    // The result is an index into XmTimezone.TimeZoneArrays and is sent as the
                    // zone type. The success and error callbacks are both ignored.
                    int timeZoneType = DateFormatUtil.getTimezoneIndex(XmTimezone.TimeZoneArrays);
                    LogUtil.debug("timeZoneType:" + timeZoneType);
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
        // The item lookup happens later on the worker thread. If the camera's item is gone by
        // then, the refresh does nothing.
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
                // Devices that are offline or not owned only get a server query, and only if they
                // are not IoT devices: a nonzero provider id gives state 4, anything else or an
                // error gives 1. Offline or unowned IoT devices get no update, and the return
                // keeps all of them away from the version check.
                if (!device.isOnline() || !device.getDevInfo().isOwner()) {
                    if (!device.getDevInfo().isIotDevice()) {
                        xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                            @Override
                            public void onSuc(XmCloudeOrderInfo xmResult) {
                                LogUtil.log("freshCloudState", "freshCloudStateOLD(int, boolean) uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(xmResult));
                                int cloudState;
                                if (xmResult.getCloud_provider_id() != 0) {
                                    cloudState = 4;
                                } else {
                                    cloudState = 1;
                                }
                                item.setCloudState(cloudState);
                                handler.sendEmptyMessage(110);
                            }

                            @Override
                            public void onErr(XmErrInfo error) {
                                LogUtil.log("freshCloudState", "freshCloudStateOLD(int, boolean) xmUpdateCloudInfoFromServerByOfflineDev onErr uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(error));
                                item.setCloudState(1);
                                handler.sendEmptyMessage(110);
                            }
                        });
                    }
                    return;
                }
                // IoT devices that are online and owned are left unchanged.
                if (device.getDevInfo().isIotDevice()) {
                    return;
                }
                LogUtil.log("FragmentDeviceListV3", "freshCloudStateOLD(int, boolean) uuid: " + device.getDevInfo().getmUuid());
                // 1、查询固件版本
                xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCameraVersionParall(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        LogUtil.log("freshCloudState", "freshCloudStateOLD(int, boolean) onSuc uuid:" + device.getDevInfo().getmUuid() + ", info :" + version);
                        // A version that fails the pattern check gives state 1 with no order
                        // query. A failed version query gives state 0.
                        if (!VersionChecker.check(VersionChecker.pattern, version)) {
                            item.setCloudState(1);
                            handler.sendEmptyMessage(110);
                            return;
                        }
                        // 2、获取云订单
                        xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                            @Override
                            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                                int cloudState;
                                // The cloud state comes from the order first, then from the order
                                // kept in local storage: provider id nonzero gives 4, a stored
                                // order gives 3, otherwise 2.
                                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                                    //展示三方云
                                    cloudState = 4;
                                } else if (StringUtils.hasValue(xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCloudOrderFromSp())) {
                                    cloudState = 3;
                                } else {
                                    cloudState = 2;
                                }
                                item.setCloudState(cloudState);
                                handler.sendEmptyMessage(110);
                            }

                            @Override
                            public void onErr(XmErrInfo j) {
                                LogUtil.debug(device.getDevInfo().getmCameraId() + "  xmGetCloudOrderIndo.onErr:" + j.errCode);
                                // An order query error sets state 3 whether or not a stored order
                                // exists.
                                boolean sp = StringUtils.hasValue(xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCloudOrderFromSp());
                                if (!sp) {
                                    item.setCloudState(3);
                                    handler.sendEmptyMessage(110);
                                } else {
                                    item.setCloudState(3);
                                    handler.sendEmptyMessage(110);
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo error) {
                        LogUtil.log("freshCloudState", "freshCloudStateOLD(int, boolean) onErr uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(error));
                        item.setCloudState(0);
                        handler.sendEmptyMessage(110);
                    }
                });

            }
        });
    }

    /**
     * Maps a device uuid to whether its 4G card dialog has been shown; false means still waiting.
     */
    private Map<String, Boolean> cardChangedFlags = new HashMap<String, Boolean>();

    /**
     * 循环显示更换了4G卡的设备弹窗
     */
    private void showNext4GCardChangedDialog() {
        String uuid = "";
        // Picks the first uuid whose flag is still false. HashMap order is unspecified, so dialogs
        // need not follow the order in which cards were flagged.
        for (String k : cardChangedFlags.keySet()) {
            LogUtil.debug("show4GCardChangedDialog key: " + k);
            if (!cardChangedFlags.get(k)) {
                uuid = k;
                break;

            }
        }
        LogUtil.debug("show4GCardChangedDialog uuid: " + uuid);
        if (uuid.equals("")) {
            return;
        }
        // Each confirm calls back into this method, so the dialogs come one at a time until no
        // flag is false.
        show4GCardChangedDialog(uuid);
    }

    /**
     * 刷新所有设备的云状态
     */
    private void refreshAllCloudStatesLoop(final boolean stopSearch) {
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

                    // Same rules as refreshSingleCloudState, applied to every device in one worker
                    // task. A device with no list item is skipped.
                    if (!device.isOnline() || !device.getDevInfo().isOwner()) {
                        if (!devices.get(i).getDevInfo().isIotDevice()) {
                            // The index is captured for the callbacks, which read
                            // devices.get(index) again when they run later.
                            final int index = i;
                            xmSystem.xmGetInfoManager(devices.get(index).getDevInfo().getmCameraId()).xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                                @Override
                                public void onSuc(XmCloudeOrderInfo xmResult) {
                                    LogUtil.log("freshCloudState", "freshCloudStateOLD(boolean) xmUpdateCloudInfoFromServerByOfflineDev onSuc uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(xmResult));
                                    int cloudState;
                                    if (xmResult.getCloud_provider_id() != 0) {
                                        cloudState = 4;
                                    } else {
                                        cloudState = 1;
                                    }
                                    item.setCloudState(cloudState);
                                    handler.sendEmptyMessage(110);
                                }

                                @Override
                                public void onErr(XmErrInfo error) {
                                    LogUtil.log("freshCloudState", "freshCloudStateOLD(boolean) xmUpdateCloudInfoFromServerByOfflineDev onErr uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(error));
                                    item.setCloudState(1);
                                    handler.sendEmptyMessage(110);
                                }
                            });
                        }
                        continue;
                    }
                    if (devices.get(i).getDevInfo().isIotDevice()) {
                        continue;
                    }
                    LogUtil.log("FragmentDeviceListV3", "freshCloudStateOLD(boolean)  cameraId: " + cameraId);
                    final int index = i;
                    xmSystem.xmGetInfoManager(devices.get(index).getDevInfo().getmCameraId()).xmGetCameraVersionParall(new OnXmListener<String>() {
                        @Override
                        public void onSuc(String version) {
                            LogUtil.log("freshCloudState", "freshCloudStateOLD(boolean) onSuc uuid:" + device.getDevInfo().getmUuid() + ", info:" + version);
                            if (!VersionChecker.check(VersionChecker.pattern, version)) {
                                item.setCloudState(1);
                                handler.sendEmptyMessage(110);
                                return;
                            }
                            xmSystem.xmGetInfoManager(devices.get(index).getDevInfo().getmCameraId()).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                                @Override
                                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                                    int cloudState;
                                    if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                                        //展示三方云
                                        cloudState = 4;
                                    } else if (StringUtils.hasValue(xmSystem.xmGetInfoManager(devices.get(index).getDevInfo().getmCameraId()).xmGetCloudOrderFromSp())) {
                                        cloudState = 3;
                                    } else {
                                        cloudState = 2;
                                    }
                                    item.setCloudState(cloudState);
                                    handler.sendEmptyMessage(110);
                                }

                                @Override
                                public void onErr(XmErrInfo j) {
                                    LogUtil.debug(devices.get(index).getDevInfo().getmCameraId() + "  xmGetCloudOrderIndo.onErr:" + j.errCode);
                                    boolean sp = StringUtils.hasValue(xmSystem.xmGetInfoManager(devices.get(index).getDevInfo().getmCameraId()).xmGetCloudOrderFromSp());
                                    if (!sp) {
                                        item.setCloudState(3);
                                        handler.sendEmptyMessage(110);
                                    } else {
                                        item.setCloudState(3);
                                        handler.sendEmptyMessage(110);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onErr(XmErrInfo xmErr) {
                            LogUtil.log("freshCloudState", "freshCloudStateOLD(boolean) onErr uuid:" + device.getDevInfo().getmUuid() + ", info:" + new DeviceInfoFormatter().format(xmErr));
                            item.setCloudState(0);
                            handler.sendEmptyMessage(110);
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void show4GCardChangedDialog(final String uuid) {
        final int cameraId = findCameraIdByUuid(uuid);
        // A camera id of 0 is treated as no match, and no dialog is shown.
        if (cameraId == 0) {
            return;
        }
        LogUtil.log("FragmentDeviceListV3", "xmFindDevice: 6");
        XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
        final String devName = String.format(AppContextHolder.getInstance().getApplication().getResources().getString(R.string.ipc_4g_card_changed_cannot_continue_to_use), xmDevice.getmName());
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setContent(devName);
        // Without a cancel button or outside-touch dismissal, the only way out is OK, which moves
        // on to the next pending dialog.
        dialog.hideCancelButton();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                showNext4GCardChangedDialog();
            }
        });
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set to true just before showing, so the next pick cannot choose this
                // uuid again.
                cardChangedFlags.put(uuid, true);
                dialog.show();
            }
        });
    }

    final void scheduleCameraRefresh(int cameraId) {
        // The count goes up before the task is started.
        pendingRefreshCount++;
        ThreadUtils.run(new FwParamsTask(this, cameraId));
    }

    /**
     * 显示云存储或增值服务弹窗
     */
    private void showCloudAndValueAddDialog() {
        LogUtil.debug("showCloudAndValueaddDialog mCloudResultMap: " + cloudResults);
        if (cloudResults != null && !cloudResults.isEmpty()) {
            LogUtil.debug("showCloudAndValueaddDialog mDevs: " + devices);
            if (devices == null || devices.isEmpty()) {
                return;
            }
            int PRIORITY_INT_SHOW_CLOUD_ITEM = getPriorityShowCameraId();
            int resultType = 0;
            XmCloudResult result = null;
            // A priority camera skips both the time throttle and the style check. A non-null cloud
            // result alone gives type 1, and an update needs only result_code 0 to give type 2.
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
                // The last-shown time and the interval are stored per user id, for example
                // "SP_KEY_LAST_SHOW_DIALOG_TIME-42" for user 42.
                long lastShowDialogTime = PrefsHelper.getLong(
                        AppContextHolder.getInstance().getApplication().getApplicationContext(),
                        String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d",
                                account.getmUserId()));
                long showDialogInterval = PrefsHelper.getLong(
                        AppContextHolder.getInstance().getApplication().getApplicationContext(),
                        String.format(Locale.getDefault(), "SP_KEY_SHOW_DIALOG_INTERVAL-%d",
                                account.getmUserId()));

                LogUtil.debug("filterRefreshCloudAndValueAddedDevices currentTime: " + currentTime);
                LogUtil.debug("filterRefreshCloudAndValueAddedDevices lastShowDialogTime: " + lastShowDialogTime);
                long diffTime = currentTime - lastShowDialogTime;
                LogUtil.debug("filterRefreshCloudAndValueAddedDevices (currentTime - lastShowDialogTime): " + diffTime);
                // The stored interval is in minutes and is turned into milliseconds here. With an
                // interval of 30 this is 1,800,000 ms, so a dialog last shown 20 minutes ago
                // (diffTime 1,200,000) returns without showing anything.
                long intervalTime = showDialogInterval * 60000L;
                LogUtil.debug("filterRefreshCloudAndValueAddedDevices delay: " + (intervalTime));
                if (diffTime <= intervalTime) {
                    return;
                }
                // Only cameras whose device has owner type 0 and is online count. A cloud result
                // is preferred over an update result, and each needs result_code 0 and style 1.
                // The labeled break leaves both loops as soon as one qualifies.
                search:
                for (int cameraId : cloudResults.keySet()) {
                    result = cloudResults.get(cameraId);
                    LogUtil.debug("showCloudAndValueaddDialog result: " + result);
                    if (result == null) {
                        continue;
                    }
                    LogUtil.log("FragmentDeviceListV3", "xmFindDevice: 2");
                    if (xmSystem.xmFindDevice(cameraId) != null) {
                        LogUtil.log("FragmentDeviceListV3", "xmFindDevice: 3");
                        if (xmSystem.xmFindDevice(cameraId).getmOwnerType() == 0) {
                            LogUtil.debug("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog mDevs.size(): " + devices.size());
                            for (MdXmDevice device : devices) {
                                if (device.getDevInfo().getmCameraId() == cameraId) {
                                    LogUtil.debug("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog device.isOnline(): " + device.isOnline());
                                    if (device.isOnline()) {
                                        PRIORITY_INT_SHOW_CLOUD_ITEM = cameraId;
                                        if (result.getCloud() != null && result.getCloud().getResult_code() == 0 && result.getCloud().getStyle() == 1) {
                                            resultType = 1;
                                            break search;
                                        } else if (result.getUpdate() != null && result.getUpdate().getResult_code() == 0 && result.getUpdate().getStyle() == 1) {
                                            resultType = 2;
                                            break search;
                                        }
                                        // This plain break leaves only the inner device loop. The
                                        // camera stays recorded as the priority id with resultType
                                        // 0, and the search goes on with the next camera in
                                        // cloudResults.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Logger.info("FragmentDeviceListV3", "showCloudAndValueaddDialog flag:" + resultType);
            // A dialog opens only for type 1 or 2; type 0 shows nothing.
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
}
