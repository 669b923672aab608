/*
 * Routes device-row actions from the device list to the owning FragmentDeviceListV3, and
 * implements two listener interfaces: the devicelist names, from onPlayDevice down, only forward
 * to the matching v6 method. Most handlers first check the owner type, the online state or an SDK
 * permission, and show a toast or warning when the action is refused. For owner type 3, several
 * actions first open a LAN connection through xmSetLanMgrConnect, and a callback object finishes
 * the action once that connection answers. All state lives on the fragment (adapter, monitor,
 * xmSystem, devices, cloudResults); this class holds only the fragment reference.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import b7.AlarmHelper;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.DeviceLampSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.model.XmMgrBaseConnect;
import com.xmcamera.core.model.XmPermissonAction;
import com.xmcamera.core.sys.XmSdkManager;

import d8.DeviceCacheUtil;

import hb.BindLogger;
import hb.ObjectCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;

import transition.ActivityTransition;

import r7.PrefsHelper;

import u7.EncryptionUtil;

import v6.DeviceActionListener;
import devicelist.DeviceListItem;


class DeviceListActionHandler implements DeviceActionListener, devicelist.DeviceActionListener {
    /**
     * Every handler reads and changes state through this fragment; it is set once in the
     * constructor.
     */
    final FragmentDeviceListV3 fragment;

    DeviceListActionHandler(FragmentDeviceListV3 fragment) {
        this.fragment = fragment;
    }

    final void refreshCamera(int cameraId) {
        // Forces a cloud-info refresh for one camera; onEncryptionCheck uses it when no password
        // prompt is needed.
        fragment.updateCloudInfo(cameraId, true, true);
    }

    @Override // v6.DeviceActionListener
    public void onCloudInfoUpdated(final DeviceListItem deviceListItem) {
        final int cameraId = deviceListItem.device.getDevInfo().getmCameraId();
        // The cloud page is opened first in all cases; only the row refresh below depends on the
        // cloud result.
        fragment.openDevCloud(cameraId);
        XmCloudResult xmCloudResult = deviceListItem.mCloudAndValue;
        // Needs a cloud result that carries a cloud whose style is not 4; otherwise the row is
        // left as drawn.
        if (xmCloudResult != null && xmCloudResult.getCloud() != null && deviceListItem.mCloudAndValue.getCloud().getStyle() != 4) {
            fragment.updateCloudResultStyle(cameraId);
            // The position is looked up at click time, so it follows any reordering of the adapter
            // since the row was bound.
            int itemPosition = fragment.adapter.indexOfItem(deviceListItem);
            fragment.adapter.notifyItemChanged(itemPosition);
        }
    }

    @Override // v6.DeviceActionListener
    public void onBindDeviceClick() {
        fragment.startBindDevice();
    }

    @Override // v6.DeviceActionListener
    public void onLampMode3(MdXmDevice device) {
        // Owner type 1 is refused before the loading indicator shows, so nothing needs to be
        // dismissed on that path.
        if (device.getDevInfo().getmOwnerType() == 1) {
            BindLogger.showWarning(fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) fragment.getActivity()).showLoading();
        XmLampControl xmLampControl = new XmLampControl();
        // The second argument is this handler's lamp mode (3 here); the same number goes to
        // setIpcLedParams on the non-LAN path, and onLampMode0 to onLampMode2 differ only in this
        // value and their callback class.
        xmLampControl.addSingleLampPara(1, 3);
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice devInfo = device.getDevInfo();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, devInfo.getmIpcIp(), devInfo.getmIpcTcpPort(), devInfo.getmCameraId());
            fragment.activity.showLoading();
            // The 10000 ms HANDLER_TimeOut message is posted before the connection is requested,
            // so the fragment's handler receives it after 10 seconds whether or not the callback
            // has fired.
            fragment.handler.sendEmptyMessageDelayed(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut, 10000L);
            // LampControlCallback gets the device and the prepared control so it can send the lamp
            // command once the LAN connection answers; the return keeps setIpcLedParams below from
            // also running.
            fragment.xmSystem.xmSetLanMgrConnect(xmMgrBaseConnect, new LampControlCallback(this, device, xmLampControl));
            return;
        }
        fragment.setIpcLedParams(device.getDevInfo().getmCameraId(), xmLampControl, 3);
    }

    @Override // v6.DeviceActionListener
    public void onLampMode1(MdXmDevice device) {
        if (device.getDevInfo().getmOwnerType() == 1) {
            BindLogger.showWarning(fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) fragment.getActivity()).showLoading();
        XmLampControl xmLampControl = new XmLampControl();
        xmLampControl.addSingleLampPara(1, 1);
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice devInfo = device.getDevInfo();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, devInfo.getmIpcIp(), devInfo.getmIpcTcpPort(), devInfo.getmCameraId());
            fragment.activity.showLoading();
            fragment.handler.sendEmptyMessageDelayed(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut, 10000L);
            fragment.xmSystem.xmSetLanMgrConnect(xmMgrBaseConnect, new LampSetWithOneListener(this, device, xmLampControl));
            return;
        }
        fragment.setIpcLedParams(device.getDevInfo().getmCameraId(), xmLampControl, 1);
    }

    @Override // v6.DeviceActionListener
    public void onOpenCloudActivity(DeviceListItem deviceListItem) {
        MdXmDevice device = deviceListItem.device;
        // A cloudState of 4 or more opens the cloud page; any lower value only shows the
        // not-online toast.
        if (deviceListItem.cloudState >= 4) {
            fragment.openCloudActivity(device.getDevInfo().getmCameraId());
        } else {
            BindLogger.showToast(fragment.activity, R.string.camera_is_not_online);
        }
    }

    @Override // v6.DeviceActionListener
    public void onEncryptionCheck(MdXmDevice device) {
        // Does nothing at all while the fragment has no cloud results.
        if (fragment.cloudResults != null) {
            int cameraId = device.getDevInfo().getmCameraId();
            // For an encrypted camera the refresh waits for the password dialog, and
            // SecondConfirmEncryptionListener carries the camera id to continue from there.
            if (EncryptionUtil.isEncrypted(fragment.activity, cameraId)) {
                SecondConfirmEncryptionListener manualCheckSecurityListener = new SecondConfirmEncryptionListener(this, cameraId);
                fragment.showManualEchoPswDialog(manualCheckSecurityListener);
                return;
            }
            refreshCamera(cameraId);
        }
    }

    @Override // v6.DeviceActionListener
    public void onAlarmStateClick(MdXmDevice device) {
        FragmentActivity activity = fragment.getActivity();
        // alarmHelper is null when the host activity is not a BaseActivity, and that null is
        // passed on as is.
        AlarmHelper alarmHelper = activity instanceof BaseActivity ? ((BaseActivity) activity).getAlarmHelper() : null;
        // The checks run in order: offline, then owner type 1, then the alarm state; an alarm
        // state other than -1, 0 or 1 does nothing.
        if (!device.isOnline()) {
            BindLogger.showToast(fragment.getActivity(), R.string.camera_is_not_online);
        } else if (device.getDevInfo().getmOwnerType() == 1) {
            BindLogger.showWarning(fragment.activity, R.string.you_do_not_have_this_permission);
        } else if (device.getmAlarmState() == -1) {
            // State -1 starts monitoring the camera, and is skipped silently when the fragment has
            // no monitor.
            if (fragment.monitor != null) {
                fragment.monitor.startMonitor(device.getDevInfo().getmCameraId(), alarmHelper, true, true);
            }
        } else if (device.getmAlarmState() == 0) {
            fragment.activity.showLoading();
            // State 0 asks the camera for its version, and CameraInfoListener continues with the
            // device and alarmHelper.
            fragment.xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCameraVersion(new CameraInfoListener(this, device, alarmHelper));
        } else if (device.getmAlarmState() == 1) {
            fragment.activity.showLoading();
            // State 1 asks for the TF card, and TFCardListCallback continues with the device.
            fragment.xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetTFCard(new TFCardListCallback(this, device));
        }
    }

    @Override // v6.DeviceActionListener
    public void onTogglePopup(View view) {
        fragment.togglePopupWindow();
    }

    @Override // v6.DeviceActionListener
    public void onCloudPurchase(final DeviceListItem deviceListItem) {
        final int cameraId = deviceListItem.device.getDevInfo().getmCameraId();
        // getCloud() is called on mCloudAndValue directly, so the item must carry a cloud result
        // here.
        fragment.openCloudPurchase(cameraId, deviceListItem.mCloudAndValue.getCloud());
        fragment.updateCloudResultStyle(cameraId);
        int itemPosition = fragment.adapter.indexOfItem(deviceListItem);
        fragment.adapter.notifyItemChanged(itemPosition);
    }

    @Override // v6.DeviceActionListener
    public void onLampMode2(MdXmDevice device) {
        if (device.getDevInfo().getmOwnerType() == 1) {
            BindLogger.showWarning(fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) fragment.getActivity()).showLoading();
        XmLampControl xmLampControl = new XmLampControl();
        xmLampControl.addSingleLampPara(1, 2);
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice devInfo = device.getDevInfo();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, devInfo.getmIpcIp(), devInfo.getmIpcTcpPort(), devInfo.getmCameraId());
            fragment.activity.showLoading();
            fragment.handler.sendEmptyMessageDelayed(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut, 10000L);
            fragment.xmSystem.xmSetLanMgrConnect(xmMgrBaseConnect, new LampSetWithTwoListener(this, device, xmLampControl));
            return;
        }
        fragment.setIpcLedParams(device.getDevInfo().getmCameraId(), xmLampControl, 2);
    }

    @Override // v6.DeviceActionListener
    public void onDeviceSettingClick(MdXmDevice device) {
        Logger.debug("FragmentDeviceListV3", "onToDevSetting");
        if (fragment.devices == null) {
            return;
        }
        // Owner type 3 skips the SDK permission check; any other owner type needs
        // Device_setActions for this camera.
        if (device.getDevInfo().getmOwnerType() == 3 || fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, device.getDevInfo().getmCameraId())) {
            // A shared device is refused even when the permission check passed.
            if (device.getDevInfo().isShared()) {
                BindLogger.showToast(fragment.getActivity(), R.string.you_do_not_have_this_permission);
                return;
            }
            Logger.log("FragmentDeviceListV3", "onToDevSetting mdXmDevice.isOnline(): " + device.isOnline());
            if (device.isOnline()) {
                Logger.log("FragmentDeviceListV3", "onToDevSetting getmOwnerType: " + (device.getDevInfo().getmOwnerType() == 3));
                if (device.getDevInfo().getmOwnerType() == 3) {
                    XmDevice devInfo = device.getDevInfo();
                    XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, devInfo.getmIpcIp(), devInfo.getmIpcTcpPort(), devInfo.getmCameraId());
                    fragment.activity.showLoading();
                    fragment.handler.sendEmptyMessageDelayed(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut, 10000L);
                    // DevSettingConnectListener opens the settings once the LAN connection
                    // answers; other owner types open them directly below.
                    fragment.xmSystem.xmSetLanMgrConnect(xmMgrBaseConnect, new DevSettingConnectListener(this, device));
                    return;
                }
                Logger.log("FragmentDeviceListV3", "onToDevSetting isBaseStationDevice(): " + device.getDevInfo().isBaseStationDevice());
                fragment.openDeviceSetting(device);
            } else if (device.getDevInfo().isBaseStationDevice()) {
                BindLogger.showWarning(fragment.activity, R.string.offline);
            } else {
                BindLogger.showToast(fragment.activity, R.string.camera_is_not_online);
            }
        } else {
            BindLogger.showToast(fragment.getActivity(), R.string.you_do_not_have_this_permission);
        }
    }

    @Override // v6.DeviceActionListener
    public void onCloudNoticeShow(final DeviceListItem deviceListItem) {
        Object[] showTextKeyArgs = new Object[2];
        Object[] requestKeyArgs = new Object[2];
        final MdXmDevice device = deviceListItem.device;
        final XmDevice devInfo = device.getDevInfo();
        final int cameraId = device.getDevInfo().getmCameraId();
        // The purchase page opens before the timestamps are read, so it opens whatever the timing
        // check below decides.
        fragment.openCloudPurchase(cameraId, deviceListItem.mCloudAndValue.getCloud());
        Logger.log("onGoToCloudNew: This is a gotoCloudPageByPageSign() ");
        // The current time is read once, so the logged differences and the comparison use the same
        // instant.
        long currentTimeMillis = System.currentTimeMillis();
        BaseActivity activity = fragment.activity;
        Locale locale = Locale.getDefault();
        requestKeyArgs[0] = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
        requestKeyArgs[1] = devInfo.getmUuid();
        // Both preference keys are per account and per device: the format fills the current user
        // id and the device uuid. The last-request time read here is only logged.
        long lastRequestTime = PrefsHelper.getLong(activity, String.format(locale, "SP_KEY_LAST_REQUEST_TIME-%d-%s", requestKeyArgs));
        BaseActivity activity2 = fragment.activity;
        Locale locale2 = Locale.getDefault();
        showTextKeyArgs[0] = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
        showTextKeyArgs[1] = devInfo.getmUuid();
        long lastShowTextTime = PrefsHelper.getLong(activity2, String.format(locale2, "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s", showTextKeyArgs));
        Logger.log("onGoToCloudNew lastRequestTime: " + lastRequestTime);
        Logger.log("onGoToCloudNew lastShowTextTime: " + lastShowTextTime);
        Logger.log("onGoToCloudNew device.getmName(): " + devInfo.getmName() + ", (currentTime - lastShowTextTime): " + (currentTimeMillis - lastShowTextTime) + ", (lastRequestTime - lastShowTextTime): " + (lastRequestTime - lastShowTextTime));
        StringBuilder sb = new StringBuilder();
        sb.append("onGoToCloudNew (7 * 24 * 60 * 60 * 1000): ");
        sb.append(604800000);
        Logger.log(sb.toString());
        // one week in milliseconds
        if (currentTimeMillis - lastShowTextTime > 604800000) {
            fragment.updateCloudResultStyle(cameraId);
            int itemPosition = fragment.adapter.indexOfItem(deviceListItem);
            fragment.adapter.notifyItemChanged(itemPosition);
        }
    }

    @Override // v6.DeviceActionListener
    public void onCheckCameraVersion(int cameraId) {
        fragment.checkCameraVersion(cameraId);
    }

    @Override // v6.DeviceActionListener
    public void onResetDevice(MdXmDevice device) {
        // Only Device_setActions is checked here, with no owner-type exception as in the settings
        // handler.
        if (!fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, device.getDevInfo().getmCameraId())) {
            BindLogger.showToast(fragment.getActivity(), R.string.you_do_not_have_this_permission);
            return;
        }
        // The reset mode and uuid are set on the app before the activity starts, so they are
        // already in place when ResetDeviceActivity is launched; its result returns under request
        // code 106.
        fragment.app.setResetMode(true);
        fragment.app.setResetUuid(device.getDevInfo().getmUuid());
        Intent intent = new Intent(fragment.getActivity(), ResetDeviceActivity.class);
        fragment.startActivityForResult(intent, 106);
        ActivityTransition.applyTransition(fragment.getActivity());
    }

    @Override // v6.DeviceActionListener
    public void onUnionClick(MdXmDevice device) {
        if (fragment.devices == null) {
            return;
        }
        // This uses the same gate as the settings handler, checked against Ctrl_360Union.
        if (device.getDevInfo().getmOwnerType() == 3 || fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, device.getDevInfo().getmCameraId())) {
            if (device.isOnline()) {
                if (device.getDevInfo().getmOwnerType() == 3) {
                    XmDevice devInfo = device.getDevInfo();
                    XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, devInfo.getmIpcIp(), devInfo.getmIpcTcpPort(), devInfo.getmCameraId());
                    fragment.activity.showLoading();
                    fragment.handler.sendEmptyMessageDelayed(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut, 10000L);
                    // For owner type 3 the union screen opens right after the LAN connection is
                    // requested, without waiting for ProgressDismissListener.
                    fragment.xmSystem.xmSetLanMgrConnect(xmMgrBaseConnect, new ProgressDismissListener(this));
                    fragment.openUnionActivity(device);
                    return;
                }
                fragment.openUnionActivity(device);
                return;
            }
            BindLogger.showToast(fragment.activity, R.string.camera_is_not_online);
            return;
        }
        BindLogger.showToast(fragment.getActivity(), R.string.you_do_not_have_this_permission);
    }

    @Override // v6.DeviceActionListener
    public void onShareDevice(MdXmDevice device) {
        Logger.debug("AAAAAAAAAA", "onDevShare cameraId:" + device.getDevInfo().getmCameraId() + ", uuid: " + device.getDevInfo().getmUuid());
        if (fragment.devices == null) {
            return;
        }
        // The online state is checked before Ctrl_Share, and owner type gives no exception here.
        if (!device.isOnline()) {
            BindLogger.showToast(fragment.activity, R.string.camera_is_not_online);
        } else if (!fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share, device.getDevInfo().getmCameraId())) {
            BindLogger.showToast(fragment.getActivity(), R.string.you_do_not_have_this_permission);
        } else {
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(), ShareDeviceActivity.class);
            intent.putExtra("cameraid", device.getDevInfo().getmCameraId());
            intent.putExtra("uuid", device.getDevInfo().getmUuid());
            fragment.startActivity(intent);
            fragment.activity.finishActivityAnimation();
        }
    }

    @Override // v6.DeviceActionListener
    public void onDeleteDevice(int cameraId) {
        int ownerType;
        Logger.log("FragmentDeviceListV3", "ivAnotherServer 5: " + XmSdkManager.getInstance().xmCheckDevIsCommonServer(cameraId));
        // A camera that is not on the common server only gets a dialog; ServerCodeConfirmListener
        // handles the confirm, and the cancel listener closes the dialog.
        if (!XmSdkManager.getInstance().xmCheckDevIsCommonServer(cameraId)) {
            PwInfoDialog pwInfoDialog = new PwInfoDialog(fragment.activity);
            pwInfoDialog.setContent(R.string.ipc_is_not_on_current_server);
            pwInfoDialog.setOkText(R.string.confirm, new ServerCodeConfirmListener(this, cameraId, pwInfoDialog));
            pwInfoDialog.setCancelText(R.string.cancel, new DialogDismissListener(this, pwInfoDialog));
            pwInfoDialog.show();
        } else if (fragment.isLocalLogin) {
            fragment.clearMonitorDevice(cameraId);
            // The cache key is built from the current user id turned into a string.
            String userCacheKey = DeviceCacheUtil.getUserCacheKey(fragment.account.getmUserId() + "");
            Object readList = ObjectCache.readList(userCacheKey);
            List cachedDevices = null;
            if (readList != null) {
                try {
                    cachedDevices = (List) readList;
                } catch (Exception e) {
                }
            }
            // When nothing is cached, an empty list is written back under the same key.
            if (cachedDevices == null || cachedDevices.isEmpty()) {
                cachedDevices = new ArrayList();
            } else {
                // Iterating backwards lets remove(index) shift only entries already visited, and
                // every entry with the id goes. Removing 5 from ids [5,7,5] removes index 2, keeps
                // index 1, removes index 0, and leaves [7].
                for (int index = cachedDevices.size() - 1; index >= 0; index--) {
                    if (((XmDevice) cachedDevices.get(index)).getmCameraId() == cameraId) {
                        cachedDevices.remove(index);
                    }
                }
            }
            ObjectCache.writeList(cachedDevices, userCacheKey);
            Logger.log("FragmentDeviceListV3", "onToDevSetting onDevDelete startSearchDevInLan 2: ");
            fragment.startLanSearch();
        } else {
            try {
                // Any exception during the lookup, such as a null along this chain, becomes owner
                // type -1.
                ownerType = fragment.monitor.getDeviceById(cameraId).getDevInfo().getmOwnerType();
            } catch (Exception e) {
                e.printStackTrace();
                ownerType = -1;
            }
            // A negative owner type ends the delete with no message.
            if (ownerType >= 0) {
                // Owner type 3 or Ctrl_DeleteDevice opens the unbind dialog, which does the actual
                // unbinding.
                if (ownerType == 3 || fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
                    fragment.showUnbindDialog(cameraId);
                } else {
                    BindLogger.showToast(fragment.getActivity(), R.string.you_do_not_have_this_permission);
                }
            }
        }
    }

    @Override // v6.DeviceActionListener
    public void onPlayClick(MdXmDevice device) {
        fragment.onClickDevToPlay(device, 0);
    }

    @Override // v6.DeviceActionListener
    public void onLampMode0(MdXmDevice device) {
        if (device.getDevInfo().getmOwnerType() == 1) {
            BindLogger.showWarning(fragment.activity, R.string.you_do_not_have_this_permission);
            return;
        }
        ((V2MainActivity) fragment.getActivity()).showLoading();
        XmLampControl xmLampControl = new XmLampControl();
        xmLampControl.addSingleLampPara(1, 0);
        if (device.getDevInfo().getmOwnerType() == 3) {
            XmDevice devInfo = device.getDevInfo();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, devInfo.getmIpcIp(), devInfo.getmIpcTcpPort(), devInfo.getmCameraId());
            fragment.activity.showLoading();
            fragment.handler.sendEmptyMessageDelayed(FragmentDeviceListV3.DeviceListHandler.HANDLER_TimeOut, 10000L);
            fragment.xmSystem.xmSetLanMgrConnect(xmMgrBaseConnect, new LampSetWithZeroListener(this, device, xmLampControl));
            return;
        }
        fragment.setIpcLedParams(device.getDevInfo().getmCameraId(), xmLampControl, 0);
    }

    @Override // v6.DeviceActionListener
    public void onScheduleClick(MdXmDevice device) {
        if (fragment.devices == null) {
            return;
        }
        if (device.getDevInfo().getmOwnerType() == 3 || fragment.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Schedulers, device.getDevInfo().getmCameraId())) {
            if (device.isOnline()) {
                if (device.getDevInfo().getmOwnerType() == 3) {
                    XmDevice devInfo = device.getDevInfo();
                    XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, devInfo.getmIpcIp(), devInfo.getmIpcTcpPort(), devInfo.getmCameraId());
                    fragment.activity.showLoading();
                    // Unlike the other LAN paths, this one posts no timeout message;
                    // OpenScheduleListener opens the schedule after the connection.
                    fragment.xmSystem.xmSetLanMgrConnect(xmMgrBaseConnect, new OpenScheduleListener(this, device));
                    return;
                }
                fragment.openSchedule(device);
                return;
            }
            BindLogger.showToast(fragment.activity, R.string.camera_is_not_online);
            return;
        }
        BindLogger.showToast(fragment.getActivity(), R.string.you_do_not_have_this_permission);
    }

    @Override // v6.DeviceActionListener
    public void on4gMall(MdXmDevice device) {
        Logger.log("on4gMall(MdXmDevice) dev.uuid: " + device.getDevInfo().getmUuid() + ", dev.cameraId: " + device.getDevInfo().getmCameraId());
        // Shared devices are refused; all others go to the 4G purchase page.
        if (device.getDevInfo().isShared()) {
            BindLogger.showToast(fragment.activity, R.string.you_do_not_have_this_permission);
        } else {
            fragment.openCloudPurchase4g(device);
        }
    }

    @Override // v6.DeviceActionListener
    public void onLedSettingClick(MdXmDevice device, boolean canSetLed) {
        // Owner type 1 is checked before canSetLed, so it gets the permission warning even when
        // the LED cannot be set.
        if (device.getDevInfo().getmOwnerType() == 1) {
            BindLogger.showWarning(fragment.activity, R.string.you_do_not_have_this_permission);
        } else if (!canSetLed) {
            BindLogger.showToast(fragment.getActivity(), R.string.can_not_set_led);
        } else {
            Logger.debug("FragmentDeviceListV3", "onGoToLedCtrlSetting");
            Intent intent = new Intent(fragment.getActivity(), DeviceLampSettingActivity.class);
            intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
            // The LED settings screen gets the camera id under device_camera_id, and its result
            // returns under request code 104.
            fragment.startActivityForResult(intent, 104);
        }
    }

    @Override // v6.DeviceActionListener
    public void onCloudStorageClick(int cameraId) {
        // This follows the same password gate as onEncryptionCheck, but the continuation is
        // ConfirmEncryptionListener, and an unencrypted camera goes straight to onDeviceItemEvent.
        if (EncryptionUtil.isEncrypted(fragment.activity, cameraId)) {
            ConfirmEncryptionListener deviceUnlockCallback = new ConfirmEncryptionListener(this, cameraId);
            fragment.showManualEchoPswDialog(deviceUnlockCallback);
        } else {
            fragment.onDeviceItemEvent(cameraId);
        }
    }

    /** A device removed in its settings screen (a lamp deleted there): its row goes. */
    @Override // v6.DeviceActionListener
    public void onDeviceRemoved(int cameraId) {
        fragment.deleteDeviceUI(cameraId);
        // The row is removed even without a monitor; the monitor is told only when there is one.
        if (fragment.monitor != null) {
            fragment.monitor.onDeviceRemoved(cameraId);
        }
    }

    // The adapter's names for the same actions (devicelist.DeviceActionListener).

    @Override
    public void onPlayDevice(MdXmDevice device) {
        onPlayClick(device);
    }

    @Override
    public void onDeviceSetting(MdXmDevice device) {
        onDeviceSettingClick(device);
    }

    @Override
    public void onResetCamera(MdXmDevice device) {
        onResetDevice(device);
    }

    @Override
    public void onAlarmSwitch(MdXmDevice device) {
        onAlarmStateClick(device);
    }

    @Override
    public void onSchedulersClick(MdXmDevice device) {
        onScheduleClick(device);
    }

    @Override
    public void onPanoramaClick(MdXmDevice device) {
        onUnionClick(device);
    }

    @Override
    public void on4GClick(MdXmDevice device) {
        on4gMall(device);
    }

    /**
     * Several adapter names map to differently named v6 handlers: this one goes to the encryption
     * check, onOpenCloud goes to the version check and onValueAdd goes to cloud storage.
     */
    @Override
    public void onValueAddUpdate(MdXmDevice device) {
        onEncryptionCheck(device);
    }

    @Override
    public void onLedInduction(MdXmDevice device) {
        // The LED actions map to lamp modes: induction gives 0, timer 1, open 2 and close 3.
        onLampMode0(device);
    }

    @Override
    public void onLedTimer(MdXmDevice device) {
        onLampMode1(device);
    }

    @Override
    public void onLedOpen(MdXmDevice device) {
        onLampMode2(device);
    }

    @Override
    public void onLedClose(MdXmDevice device) {
        onLampMode3(device);
    }

    @Override
    public void onLedSetting(MdXmDevice device, Boolean enabled) {
        // A null Boolean counts as false, so a missing flag leads to the cannot-set-LED toast
        // unless the owner type 1 warning comes first.
        onLedSettingClick(device, enabled != null && enabled);
    }

    @Override
    public void onOpenCloud(int cameraId) {
        onCheckCameraVersion(cameraId);
    }

    @Override
    public void onValueAdd(int cameraId) {
        onCloudStorageClick(cameraId);
    }

    @Override
    public void onCloudClickOffline(DeviceListItem item) {
        onOpenCloudActivity(item);
    }

    @Override
    public void onCloudOrderNotFound(DeviceListItem item) {
        onCloudPurchase(item);
    }

    @Override
    public void onCloudRenewFirst(DeviceListItem item) {
        // The first renewal notice goes through the weekly check in onCloudNoticeShow, and a
        // repeat notice goes to onCloudInfoUpdated.
        onCloudNoticeShow(item);
    }

    @Override
    public void onCloudRenewAgain(DeviceListItem item) {
        onCloudInfoUpdated(item);
    }

    @Override
    public void onAnotherServerClick(android.widget.ImageView view) {
        onTogglePopup(view);
    }

    @Override
    public void onApHelpClick() {
        onBindDeviceClick();
    }
}
