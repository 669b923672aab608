package com.pelrelio.activity.main.device;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceApSettingActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudInformation;
import com.xmcamera.core.model.XmCloudResult;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.model.XmLampControl;
import com.xmcamera.core.model.XmMgrBaseConnect;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import util.BindLogger;
import util.ObjectStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import trace.Logger;

import logging.Log;

import callback.ListEventCallback;
import storage.StoragePaths;
import fourg.FourGParamsLoader;
import threading.ThreadUtils;
import monitor.DeviceMonitor;
import cloud.CloudPageOpener;
import devicelist.DeviceListItem;
import download.ImageDownloader;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener,ListEventCallback {

    List<MdXmDevice> devices;
    AdapterDeviceList adapter;
    DeviceMonitor monitor;
    XmAccount account;

    private PwInfoDialog apSettingDialog;//AP
    private int apSettingCameraId;

    private PwInfoDialog cloudInfoDialog;
    private PwInfoDialog passwordDialog;

    private PwInfoDialog unbindDialog;
    private PwImageDialog cloudImageDialog;

    boolean isLocalLogin = false;//开始默认false
    boolean isRefreshing = false;
    private volatile Map<String, Xm4GDeviceParam> cachedParams = new HashMap<String, Xm4GDeviceParam>();
    private volatile Map<String, Xm4GDeviceParam> deviceParamMap = new HashMap<String, Xm4GDeviceParam>();
    private boolean isRefreshing2 = false;
    Handler handler = new DeviceListHandler(this);
    private long lastLedFreshTime = 0L;

    /**
     * This carries the device and the firmware texts used by the upgrade dialog. Only what == 100
     * reads the name and description.
     */
    private class DeviceMessage {
        MdXmDevice device;
        String firmwareName;
        String firmwareDesc;
    }

    private void loadLedControlMode(final XmDevice device) {
        // Devices with no list row are skipped, because the result is stored on the row.
        final DeviceListItem item = adapter.findItemByCameraId(device.getmCameraId());
        if (item == null) {
            return;
        }
        //检测是否支持灯控
        Log.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 9");
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, device.getmCameraId())) {
            final OnXmListener ledParamsCallback = new LedParamsCallback(this,device,item);
            //设置连接管理，成功以后请求获取灯控参数
            XmMgrBaseConnect connect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
            xmSystem.xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    FragmentDeviceListV3.this.xmSystem.xmGetInfoManager(device.getmCameraId()).xmGetIPCledCommomparas(ledParamsCallback);
                }

                @Override
                public void onErr(XmErrInfo error) {
                    BindLogger.showToast(FragmentDeviceListV3.this.getActivity(), R.string.communication_failed);
                }
            });
        }

    }

    private void showCloudResultDialog(final int cameraId, XmCloudResult xmCloudResult) {
        Log.info("showCloudDialog XmCloudResult: " + xmCloudResult);
        // Only a null result is ignored. A result without an image URL falls back to the text
        // dialog below.
        if (xmCloudResult == null) {
            return;
        }

        final XmCloudInformation cloudInformation = xmCloudResult.getCloud();
        String cloudImageUrl = cloudInformation.getStyle_1_image();
        Log.debug("FragmentDeviceListV3", "showCloudDialog url: " + cloudImageUrl);

        if (!TextUtils.isEmpty(cloudImageUrl)) {
            // The cache file is named after the last path segment of the image URL. For example, a
            // URL ending in /img/banner.png maps to <cacheDir>/CloudImage/banner.png. URLs that
            // share a last segment share one cache file.
            String fileName = StoragePaths.cacheDir() + File.separator + "CloudImage" + File.separator
                    + cloudImageUrl.substring(cloudImageUrl.lastIndexOf(File.separator) + 1);
            Log.debug("FragmentDeviceListV3", "showCloudDialog fileName: " + fileName);
            Log.info("showCloudDialog fileName: " + fileName);
            File file = new File(fileName);
            Log.debug("FragmentDeviceListV3", "showCloudDialog file.exists(): " + file.exists());
            Log.info("showCloudDialog file.exists(): " + file.exists());
            // A cached image is shown straight away on the UI thread. Otherwise it is downloaded
            // first, and the callback takes over.
            if (file.exists()) {
                activity.runOnUiThread(new ShowCloudDialogTask(this,fileName, xmCloudResult, cameraId));
            } else {
                ImageDownloader.download(cloudImageUrl, fileName,new CloudDownloadCallback(this, xmCloudResult, cameraId, fileName));
            }
        } else {
            showCloudInfoDialog(cloudInformation, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Both buttons report back through updateCloudInfo. Only the last flag
                            // differs: true on confirm, false on cancel.
                            updateCloudInfo(cameraId, false, true);
                        }
                    },
                    new DialogCancelListener() {
                        @Override
                        public void onCancel() {
                            updateCloudInfo(cameraId, false, false);
                        }
                    }
            );
        }
    }


private void freshLedCtrlMode() {
    Logger.debug("FragmentDeviceListV3", "freshLedCtrlMode " + Logger.currentMethodName());
    // The time is taken when the refresh is scheduled, not when the background work runs.
    this.lastLedFreshTime = System.currentTimeMillis();
    ThreadUtils.post(new Runnable() {
        public void run() {
            if (devices != null) {
                // Message 113 is sent once before any request and again after each reply or
                // failure.
                handler.sendEmptyMessage(113);
                for (int i = 0; i < devices.size(); i++) {
                    // Only online devices that are not shared have their lamp mode queried.
                    if (devices.get(i).isOnline() && !devices.get(i).getDevInfo().isShared()) {
                        final int cameraId = devices.get(i).getDevInfo().getmCameraId();
                        final DeviceListItem item = adapter.findItemByCameraId(cameraId);
                        if (item != null) {
                            Log.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 8");
                            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, cameraId)) {
                                final OnXmListener<XmLampControl> callback = new OnXmListener<XmLampControl>() {
                                    // The counter belongs to this one listener. Each failure
                                    // lowers it, and the retry passes the same listener back, so
                                    // at most 3 retries follow the first failed request, 4
                                    // attempts in all, each 1000 ms after the failure before it.
                                    int retryCount = 3;
                                    // This keeps a reference to the listener itself so the delayed
                                    // retry can pass it back and share the same retry count.
                                    OnXmListener<XmLampControl> callback = this;

                                    @Override
                                    public void onSuc(XmLampControl bean) {
                                        Logger.debug("FragmentDeviceListV3", "xmGetIPCledCommomparas mLedCtrlMode:" + bean.getValue(1));
                                        item.ledControlMode = bean.getValue(1);
                                        handler.sendEmptyMessage(113);
                                    }

                                    @Override
                                    public void onErr(XmErrInfo error) {
                                        // Message 113 is sent on every failure, even when no
                                        // retries are left, so the list updates whether or not a
                                        // retry follows.
                                        handler.sendEmptyMessage(113);
                                        if (retryCount-- > 0) {
                                            workHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(callback);
                                                }
                                            }, 1000);
                                        }
                                    }
                                };
                                Logger.debug("FragmentDeviceListV3", "freshLedCtrlMode 4");
                                xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(callback);
                            }
                        }
                    }
                }
            }
        }
    });
}

    /**
     * The dialog opens 100 ms later on handler. One dialog instance is reused, and its image and
     * listeners are replaced on every call. The information is recorded only after show().
     */
    final void showCloudImageDialog(final String path, final XmCloudInformation cloudInformation,final ConfirmListener okListener,final DialogCancelListener cancelListener) {
        Logger.debug("FragmentDeviceListV3", "showCloudInformationDialog:");

        //显示开启弹窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cloudImageDialog == null) {
                    cloudImageDialog = new PwImageDialog(activity);
                }
                cloudImageDialog.setImagePath(path);
                cloudImageDialog.setOkListener(okListener);
                cloudImageDialog.setCancelListener(cancelListener);
                cloudImageDialog.show();
                recordCloudInfo(cloudInformation);
            }
        }, 100);
    }

    /**
     * This collects the devices that have the 4G feature and joins their uuids with commas, for
     * example "a,b,c" with no trailing comma. If none qualify, an empty string and an empty list
     * are still passed on.
     */
    private void get4gCardInfo2() {
        if (devices == null || devices.isEmpty()) {
            return;
        }

        List<MdXmDevice> list = new ArrayList<MdXmDevice>();
        List<String> uuids = new ArrayList<>();
        Log.info("get4gCardInfo() mDevs.size(): " + devices.size());
        for (MdXmDevice device : devices) {
            Log.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 10");
            Log.info("get4gCardInfo() device.uuid: "
                    + device.getDevInfo().getmUuid()
                    + ", device.cameraId: "+ device.getDevInfo().getmCameraId());
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, device.getDevInfo().getmCameraId())) {
                uuids.add(device.getDevInfo().getmUuid());
                list.add(device);
            }
        }

        String strUuid = "";
        for (int i = 0; i < uuids.size(); i++) {
            strUuid += uuids.get(i);
            if (i != uuids.size()-1) {
                strUuid += ",";
            }
        }

        Log.info("get4gCardInfo() devices.size(): " + list.size());
        load4gParams(strUuid, list);
    }

    /**
     * The dialog opens 100 ms later on handler. One instance is reused, and its title, text and
     * both listeners are reset on every call.
     */
    final void showCloudInfoDialog(final XmCloudInformation cloudInformation,final ConfirmListener okListener,final DialogCancelListener cancelListener) {
        Logger.debug("FragmentDeviceListV3", "showCloudInformationDialog:");
        //显示开启弹窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cloudInfoDialog == null) {
                    cloudInfoDialog = new PwInfoDialog(activity);
                }
                cloudInfoDialog.setTitle(R.string.dialog_title);
                cloudInfoDialog.setContent(cloudInformation.getStyle_1_msg());
                cloudInfoDialog.setOkText(R.string.confirm,okListener);
                cloudInfoDialog.setCancelText(R.string.cancel,cancelListener);
                cloudInfoDialog.show();
                recordCloudInfo(cloudInformation);
            }
        }, 100);
    }

    /**
     * Loading and merging run on a worker thread. The cache map is created lazily if it is null.
     */
    private void load4gParams(final String uuids, final List<MdXmDevice> devices) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Xm4GDeviceParam> map = FourGParamsLoader.load(activity, devices);
                if (cachedParams == null) {
                    cachedParams = new HashMap<>();
                }
                mergeCloud4GDeviceParams(cachedParams, map, uuids);
            }
        });
    }

    /**
     * 解除绑定提示对话框
     */
    final void showUnbindDialog(final int cameraId) {
        // For owner type 1 the dialog wording changes, and confirming removes the current user's
        // share instead of unbinding the device.
        int res = R.string.continue_to_unbind_the_camera;
        if (monitor.getDevice(cameraId).getDevInfo().getmOwnerType() == 1) {
            res = R.string.present_camera_will_be_relieve_share;
        }

        unbindDialog = activity.showInfoDialog(R.string.dialog_title, res, null, null, new ConfirmListener() {
            @Override
            public void onConfirm() {
                Log.info("==mDeviceUnbindDialog== ");
                // The device is looked up again at confirm time, and nothing happens if it is gone
                // by then.
                final MdXmDevice device = monitor.getDevice(cameraId);
                if (device == null) {
                    return;
                }
                if (device.getDevInfo().getmOwnerType() == 1) {
                    netTaskRemoveShareUser(cameraId, account.getmUserId());
                } else {
                    Log.debug("serverCode", "DeviceUnBind: 2");
                    unbindDevice(device.getDevInfo());
                }
            }
        }, null);
        unbindDialog.show();
    }

    /**
     * This polls each 4G device for its parameters on a worker thread. If the first read returns
     * null, it sleeps 2 s and tries once more. An interrupt during the sleep is only logged, and
     * the second read still runs.
     */
    private void get4gCardInfoFromIPC2() {
        if (devices == null || devices.isEmpty()) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Log.info("get4gCardInfoFromIPC() mDevs.size(): " + devices.size());
                for (int i = 0; i < devices.size(); i++) {
                    final int cameraId=devices.get(i).getDevInfo().getmCameraId();
                    Log.debug("FragmentDeviceListV3", "onSuc: xmCheckFeature 11");
                    Log.info("get4gCardInfoFromIPC() device.uuid: "
                            + devices.get(i).getDevInfo().getmUuid()
                            + ", device.cameraId: "+cameraId);
                    if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera,cameraId)) {
                        Xm4GDeviceParam param = xmSystem.xmGetInfoManager(cameraId)
                                .XmGet4gDeviceParams(xmSystem.xmGetCurAccount().getmUserId());
                        if (param == null) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            param = xmSystem.xmGetInfoManager(cameraId)
                                    .XmGet4gDeviceParams(xmSystem.xmGetCurAccount().getmUserId());
                        }
                        if (param != null) {
                            Logger.debug("is4GEnable", "param!=null:"+param.getCgsn()
                                    +","+param.getImsi());

                            // Entries are keyed by uuid. This method only ever adds or overwrites
                            // them, so values from earlier runs are applied to the rows again
                            // below.
                            synchronized (deviceParamMap) {
                                Log.info("get4gCardInfoFromIPC() m4GDevInfoFromIPC.put device.uuid:"
                                        +devices.get(i).getDevInfo().getmUuid()
                                        +", device.camera:"+devices.get(i).getDevInfo().getmCameraId()
                                        +", param.imsi:"+param.getImsi()+", param.cgsn"+param.getCgsn());
                                deviceParamMap.put(devices.get(i).getDevInfo().getmUuid(), param);
                            }
                        } else {
                            Logger.debug("is4GEnable", "param==null");
                        }
                    }
                }

                synchronized (deviceParamMap) {
                    Set<String> uuids = deviceParamMap.keySet();
                    for (String uuid : uuids) {
                        int cameraId = cameraIdForUuid(uuid);
                        // A camera id of 0 is treated as a uuid with no matching device, and it is
                        // skipped.
                        if (cameraId == 0) continue;
                        final DeviceListItem item = adapter.findItemByCameraId(cameraId);
                        if (item != null) {
                            item.setFourGParams(deviceParamMap.get(uuid));
                        }
                    }
                }
                // Rows were changed on the worker thread, so the adapter is notified on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.info("mAdapterDeviceList.notifyDataSetChanged() 2");
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * A new dialog is created on every call. For what == 100 it shows the firmware name and
     * description, and "no more" also ignores that version. For what == 101 it shows a fixed tip,
     * and "no more" only stops the camera. Any other value shows an empty dialog.
     */
    private void showUpgradeDialog (final DeviceMessage message,int what){
        passwordDialog = new PwInfoDialog(activity);
        if (what == 100) {
            passwordDialog.hideCancelButton();
            passwordDialog.setTitleText(message.firmwareName).setContent(message.firmwareDesc);
            passwordDialog.setOkText(R.string.goto_upgrade, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    openDeviceSettingForUpgrade(message.device);
                }
            });
            passwordDialog.addButtonRes(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDevToPlay(message.device, 2);
                }
            });
            passwordDialog.addButtonRes(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                    monitor.stopCamera(message.device.getDevInfo().getmCameraId());
                    ignoreUpgradeVersion(message.device);
                }
            });

        } else if (what == 101) {
            passwordDialog.hideCancelButton();
            passwordDialog.setContentRes(R.string.upgrade_ipc_tip);
            passwordDialog.setOkText(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    openDeviceSettingForUpgrade(message.device);
                }
            });
            passwordDialog.addButtonRes(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDevToPlay(message.device, 2);
                }
            });

            passwordDialog.addButtonRes(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                    monitor.stopCamera(message.device.getDevInfo().getmCameraId());
                }
            });
        }
        passwordDialog.show();
    }

    /**
     * This always returns a list, which is empty when nothing is stored or the stored object can't
     * be read as a device list.
     */
    private List<DeviceListItem> loadCachedDevices(){
        List<DeviceListItem> measuredDevices = new ArrayList<>();
        List<XmDevice> rawDevices = null;
        Object o = ObjectStore.read(StoragePaths.userDir("" + account.getmUserId()));
        if(o!=null) {
            try {
                rawDevices = (List<XmDevice>) o;
            } catch (Exception e) {
                rawDevices = null;
            }
        }
        if(rawDevices!=null){
            for(XmDevice xmDevice:rawDevices){
                // Cached devices start out offline and unshared until live status replaces them.
                MdXmDevice dev = new MdXmDevice(xmDevice,false,"","",0,false);//默认离线状态
                DeviceListItem deviceListItem = new DeviceListItem(dev);
                measuredDevices.add(deviceListItem);
            }
        }
        return measuredDevices;
    }

    private void showApSettingDialog(final XmDevice device) {
        if (apSettingDialog == null) {
            apSettingDialog = new PwInfoDialog(activity);
        }
        apSettingDialog.setTitle(R.string.dialog_title);
        apSettingDialog.setContentRes(R.string.you_has_not_set_ap_psw);
        apSettingDialog.setCancelText(R.string.cancel, null);
        apSettingDialog.setOkText(R.string.app_setting, new ConfirmListener() {
            @Override
            public void onConfirm() {
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                activity.showLoading();
                // 连接超时消息
                handler.sendEmptyMessageDelayed(115, 10000);
                xmSystem.xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo error) {
                        handler.removeMessages(115);
                        activity.hideLoading();
                        BindLogger.showToast(FragmentDeviceListV3.this.getActivity(), R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        handler.removeMessages(115);
                        activity.hideLoading();
                        // The settings screen is opened through uiHandler rather than directly
                        // inside the connection callback.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("FragmentDeviceListV3", "isLocalLogin:" + isLocalLogin);
                                Intent intent = new Intent(activity, DeviceApSettingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("device_camera_id", device.getmCameraId());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        });
        apSettingDialog.show();
        // The camera id is recorded after the dialog is shown, so it holds the device of the most
        // recent dialog.
        apSettingCameraId = device.getmCameraId();
    }

    final void openCloudActivity(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                activity.hideLoading();
                // The loading indicator is hidden in both paths. A server error shows the same tip
                // as a cloud that is not opened.
                if (xmCloudeOrderInfo.getCloud_provider_id() <= 0) {//云未开通
                    BindLogger.showTip(activity, R.string.camera_is_not_online);
                } else {
                    Intent it = new Intent(getActivity(), DevCloudActivity.class);
                    it.putExtra("device_camera_id", cameraId);
                    // Request code 102 identifies this screen's result in onActivityResult.
                    startActivityForResult(it, 102);//跳去设置云界面
                    CloudPageOpener.open(getActivity());
                }
            }

            @Override
            public void onErr(XmErrInfo error) {
                activity.hideLoading();
                BindLogger.showTip(activity, R.string.camera_is_not_online);
            }
        });
    }

    /**
     * 刷新adapter的数据
     */
    private void refreshAdapterData(){
        // The trailing blank row is added only to a non-empty list, so an empty cache leaves the
        // adapter with no rows at all.
        List<DeviceListItem> holders = loadCachedDevices();
        if(holders!=null && !holders.isEmpty()) {
            holders.add(new DeviceListItem(null));//最后一行显示空白位
        }
        Log.debug("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 3");
        adapter.replaceItems(holders);
    }

}
