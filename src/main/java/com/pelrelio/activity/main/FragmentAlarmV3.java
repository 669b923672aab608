/*
 * Shows, for the day held in calendar, the alarm events of the user's own cameras as a three-level
 * expandable list: a row per camera, a group per two-hour slot, and a row per alarm file.
 * refreshAlarms and refreshDevice check storage permission, rebuild devices and deviceMap from the
 * device monitor, and start an IndexDownloader per camera whose AlarmSearchCallback turns the
 * result into that camera's row on the UI thread, while RefreshTfCardTask and CheckCloudTask fill
 * in TF card, cloud-lock and purchase prompts. The monitor observer, the delete broadcast and
 * alarm-update events all lead back into these refresh paths, and itemList and the adapter's data
 * hold the same row objects, so both must change together. Deleting selected files removes their
 * thumbnails and database rows, merges back-to-back time ranges per camera, edits the cloud index
 * files, then walks cameraIds on a dedicated HandlerThread, requesting a credential and uploading
 * each camera's index with retries before a final reload.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.broadcast.LifecycleEventObserverBase;
import com.pelrelio.db.DbManager;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.BitmapUtil;
import com.pelrelio.myutil.DateFormatUtil;
import com.pelrelio.myutil.FileKeyUtil;
import com.pelrelio.myutil.FileRemover;
import com.pelrelio.myutil.IndexListUtil;
import com.pelrelio.myutil.LoginCountryUtil;
import com.pelrelio.myutil.StoreStateChecker;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudCredentialInfo;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmRemoteFile;
import com.xmcamera.core.model.XmTFCard;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sys.y_2;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;
import threads.ThreadUtils;

import alarmindex.IndexDownloader;
import alarmindex.IndexResultListener;
import click.ClickListener;
import collection.MultiMapUtil;
import expandable.ExpandableItem;
import expandable.ListItem;
import z3.DeviceInfoFormatter;
import handler.HandlerThreads;
import handlers.WeakFragmentHandler;
import imageloader.BitmapTransformation;
import imageloader.ImageLoader;
import logging.Logger;
import monitor.DeviceMonitor;
import monitor.DeviceStateMessage;
import monitor.MonitorRegistry;
import paths.PathBuilder;
import permission.PermissionCallback;
import permission.PermissionHelper;
import transition.ActivityTransition;
import remind.CloudRemindPrefs;
import timeutil.CalendarUtils;
import timeutil.TimeConverter;
import format.TimeFormatter;
import hb.BindLogger;
import tools.FileUtils;
import firmware.FirmwareVersion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentAlarmV3 extends BaseFragment implements AlarmEventListener, PermissionCallback {

    /**
     * Camera id to device for the rows on screen; initDevices rebuilds it from scratch and the
     * monitor observer removes or adds entries in step with devices, so loadDeviceAlarms can find
     * a device by id.
     */
    private Map<Integer, MdXmDevice> deviceMap;
    /**
     * Devices that get a row: the monitor's list after initDevices drops shared, IoT and
     * base-station entries; LoadDevicesTask and CheckCloudTask iterate it.
     */
    List<MdXmDevice> devices;
    //用来构造adapter item对应的数据
    ArrayList<ListItem> items;
    /**
     * Position in cameraIds of the camera whose index is being uploaded; restartIndexing sets it
     * to 0, nextIndexStep advances it, and message 1100 ends the walk once it reaches
     * cameraIds.size().
     */
    private int currentIndex = -1;
    /**
     * Monitor fetched from MonitorRegistry under TAG_DEV_MONITOR; it supplies the device list and
     * carries devStateObserver, and initDevices and syncDeviceStates read it again each time.
     */
    private DeviceMonitor devMonitor;
    //for view
    FragmentViews views;
    /**
     * Holder for the adapter's empty view; isDeviceListEmpty and checkStoragePermission write the
     * reason text into it, so setupRecyclerView must run before either of them.
     */
    EmptyViewHolder emptyViews;
    /**
     * Distinct camera ids touched by the last commitDeletion; the index thread uploads one index
     * per entry, in this list's order.
     */
    private List<Integer> cameraIds;
    /**
     * Adapter whose data list holds the visible rows of all three levels; expanding a row inserts
     * its children right after it in that list.
     */
    ExpandableItemAdapter adapter;
    /**
     * Device rows keyed by camera id; the same DeviceAlarmItem objects sit in the adapter's data,
     * so additions and removals are made in both places.
     */
    DeviceItemList itemList;
    /**
     * Files picked for deletion: the delete button fills it from collectSelectedFiles,
     * deleteSelectedCloud may drop entries, and commitDeletion consumes it while removeDbAlarms
     * takes out the entries backed by database rows.
     */
    private List<XmIndexAlarmFile> selectedFiles;
    /**
     * Alarm type codes that loadFiles keeps; an empty set keeps every file. showTypeFilter clears
     * it and adds two codes per choice.
     */
    private Set<Integer> filterTypes = new HashSet<>();
    private PwInfoDialog pwInfoDialog;
    private PwInfoDialog deleteDialog;
    PwInfoDialog tipDialog;
    PwInfoDialog pwInfoDialog2;
    /**
     * Upload retries for the current camera; CloudOpListener retries while it is below 2, so one
     * camera gets at most three upload attempts, and a successful credential request sets it back
     * to 0.
     */
    int cloudRetryCount;
    /**
     * Credential request retries for the current camera, capped at 2 like cloudRetryCount;
     * downloadIndexFor resets it for each camera.
     */
    int credentialRetryCount;
    private AlarmDeleteReceiver deleteReceiver;
    /**
     * Formats the selected day for the date header.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    //db dao
    private IAlarmDao alarmDao;
    /**
     * The day being shown; onDateSelected replaces the object, and search callbacks keep a clone
     * so they can tell whether their results still belong to the shown day.
     */
    Calendar calendar;
    int downloadOffset = 0;

    private final int pageLimit = 2;

    private Handler indexHandler;
    private HandlerThread indexThread;

    /**
     * Mirrors onHiddenChanged; checkCloudStatus does nothing while this is true, so no purchase
     * prompt appears over a hidden page.
     */
    private boolean hidden;

    /**
     * Host activity when it implements ActivityListener; commitDeletion tells it that alarms
     * changed.
     */
    private ActivityListener activityListener;

    /**
     * Camera whose purchase page checkCameraVersion opened last.
     */
    private int pendingCameraId;

    /**
     * Request code for the purchase page opened after the firmware check; onActivityResult reloads
     * only for request code 100, which onBuyCloud uses.
     */
    public final int requestVersionPurchase = 101;
    public final int requestReserved = 102;

    /**
     * Observer on the device monitor, registered in onActivityCreated and removed in onDestroy. It
     * runs on whichever thread notifies, changes devices, deviceMap and itemList there, and posts
     * the matching adapter change to the UI thread with runOnUiThread.
     */
    private Observer devStateObserver = new Observer() {
        @Override
        public void update(Observable obj, Object msg) {
            // Ignores notifications with no source, arriving before the monitor is known, or whose
            // payload is not a DeviceStateMessage.
            if (obj == null) {
                return;
            }
            if (devMonitor == null) {
                return;
            }
            if (!(msg instanceof DeviceStateMessage)) {
                return;
            }
            final DeviceStateMessage message = (DeviceStateMessage) msg;
            new StringBuilder().append("mDevStateObserver, msg.getChangeType: ").append(message.getChangeType());

            // A camera was added: any existing row for the id is dropped first, then a fresh row
            // is built from the monitor's current entry, so adding an id twice still leaves a
            // single row.
            if (message.isAdd()) {
                int cameraId = message.getCameraId();
                // Returns when onViewCreated has not yet filled devices and deviceMap.
                if (devices == null || deviceMap == null) {
                    return;
                }
                List<MdXmDevice> mDevListT = devMonitor.getDevices();
                if (mDevListT == null || mDevListT.isEmpty()) {
                    return;
                }
                // The break right after devices.remove leaves the for-each before its iterator is
                // used again, which keeps it from throwing ConcurrentModificationException.
                for (MdXmDevice tmpDev : devices) {
                    if (cameraId != tmpDev.getDevInfo().getmCameraId()) {
                        continue;
                    }

                    Logger.info("FragmentAlarmV3TAG", "mDevList.remove:" + tmpDev.getDevInfo().getmUuid());
                    deviceMap.remove(cameraId);
                    devices.remove(tmpDev);
                    if (null != itemList) {
                        DeviceAlarmItem item = null;
                        try {
                            item=itemList.findItem(cameraId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // If the camera is in devices but has no row, the method returns here and
                        // the add step below does not run.
                        if (null==item){
                            return;
                        }
                        itemList.removeItem(cameraId);
                        final DeviceAlarmItem finalTmpItem=item;
                        // The adapter index is looked up when the Runnable runs, since rows can
                        // move between posting and running.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int index =adapter.indexOfItem(finalTmpItem);
                                // Collapsing first takes the row's groups and files out of the
                                // adapter data, so remove(index) leaves no child rows behind.
                                adapter.collapse(index,false,false);
                                adapter.remove(index);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }
                    break;
                }

                // Looks the id up in the monitor's own list, since devices was filtered and may
                // not hold it.
                for (MdXmDevice tmpDev : mDevListT) {
                    if (cameraId != tmpDev.getDevInfo().getmCameraId()) {
                        continue;
                    }
                    String uuid = tmpDev.getDevInfo().getmUuid();

                    Logger.info("FragmentAlarmV3TAG","mDevList.add:"+uuid);
                    new StringBuilder().append("AlarmPage mDevStateObserver addDevice:").append(uuid)
                            .append(",online=").append(tmpDev.isOnline());
                    new StringBuilder().append("device.getDevInfo().isBaseStationDevice(): ")
                            .append(tmpDev.getDevInfo().isBaseStationDevice());
                    final MdXmDevice device = tmpDev;
                    // Base-station devices get no row, matching the filter in initDevices.
                    if (device.getDevInfo().isBaseStationDevice()) {
                        return;
                    }
                    devices.add(device);
                    deviceMap.put(cameraId, device);
                    // The new row starts in the refreshing state so it shows the wait text until
                    // refreshDevice's search answers.
                    final DeviceAlarmItem item = new DeviceAlarmItem(device);
                    item.setRefreshing(true);
                    if (null != itemList) {
                        itemList.addItem(item);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addData(item);
                                refreshDevice(cameraId);
                            }
                        });
                    }
                    break;
                }
            } else if (message.isDelete()) {
                Logger.info("mDevStateObserver", "Delete device");
                int cameraId = message.getCameraId();
                if (deviceMap == null || !deviceMap.containsKey(cameraId)) {
                    return;
                }
                MdXmDevice device = deviceMap.get(cameraId);
                if (device == null) {
                    return;
                }
                deviceMap.remove(cameraId);
                devices.remove(device);
                if (null == itemList) {
                    return;
                }
                DeviceAlarmItem item = null;
                try {
                    item=itemList.findItem(cameraId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (null==item){
                    return;
                }
                itemList.removeItem(cameraId);
                final DeviceAlarmItem finalTmpItem=item;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int index =adapter.indexOfItem(finalTmpItem);
                        adapter.collapse(index,false,false);
                        adapter.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                });


            } else if (message.isRefresh()) {
                // Camera id 0 is treated as no camera and ignored.
                if (message.getCameraId() != 0) {
                    refreshDevice(message.getCameraId());
                }
            } else if (message.isDeleteById()) {
                Logger.info("mDevStateObserver", "Delete device");
                int deviceId = message.getExtras().getInt("deviceId");
                if (deviceMap == null || !deviceMap.containsKey(deviceId)) {
                    return;
                }
                MdXmDevice device = deviceMap.get(deviceId);
                if (device == null) {
                    return;
                }
                deviceMap.remove(deviceId);
                devices.remove(device);
                if (null == itemList) {
                    return;
                }
                DeviceAlarmItem item = null;
                try {
                    item=itemList.findItem(deviceId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (null==item){
                    return;
                }
                itemList.removeItem(deviceId);
                final DeviceAlarmItem finalTmpItem=item;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int index =adapter.indexOfItem(finalTmpItem);
                        adapter.collapse(index,false,false);
                        adapter.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (message.isRename()) {
                // Rename: copies the monitor's new name into the row's own device object, then
                // refreshDevice reloads the row so the new name is drawn.
                int id = message.getExtras().getInt("deviceId");
                MdXmDevice device=devMonitor.getDevice(id);
                if (null==device){
                    Logger.warn("FragmentAlarmV3TAG","deviceRename device is null");
                    return;
                }
                if (null==itemList){
                    Logger.warn("FragmentAlarmV3TAG","deviceRename mAlarmDataItems is null");
                    return;
                }
                DeviceAlarmItem item=itemList.findItem(id);
                if (null==item){
                    return;
                }
                if (null==item.device || null==item.device.getDevInfo()){
                    return;
                }
                item.device.getDevInfo().setmName(device.getDevInfo().getmName());
                refreshDevice(id);

            } else if (message.getChangeType() == 6) {
                int freshDevAlarm = message.getCameraId();
                if (freshDevAlarm != 0) {
                    refreshAlarms(false);
                }
            }

        }
    };
    /**
     * Handles workHandler messages; the constructor creates it and onViewCreated installs it with
     * initHandlerWithCallback.
     */
    private AlarmMessageCallback alarmCallback;
    private int currentAlarmState = 0;
    int currentPage = 0;

    /**
     * Row actions raised by the adapter: play one file or the newest alarm, enter delete mode,
     * refresh a device, or open the cloud purchase page.
     */
    AlarmItemListener itemListener = new AlarmItemListener() {
        // Walks the monitor's devices for the file's camera. An online camera plays at once; for
        // an offline one the server's cloud order is fetched, and the file plays only when a cloud
        // provider is set and the order ends after now, otherwise the offline toast shows. A
        // provider id of 0 does nothing at all.
        @Override
        public void onPlayFile(final AlarmFileItem file) {
            for (MdXmDevice device : devMonitor.getDevices()) {
                if (device.getDevInfo().getmCameraId() == file.getFile().getCameraId()) {
                    if (device.isOnline()) {
                        openAlarmFile(file.getFile());
                        continue;
                    }
                    XmSdkManager.getInstance().xmGetInfoManager(file.getFile().getCameraId())
                            .xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                                @Override
                                public void onSuc(XmCloudeOrderInfo info) {
                                    if (info.getCloud_provider_id() != 0) {
                                        // Seconds since the epoch, the unit the order end time is
                                        // compared in; e.g. an order ending 600 seconds after now
                                        // still plays.
                                        int now = (int) (System.currentTimeMillis() / 1000L);
                                        if (info.getOrder_end_time() > now) {
                                            openAlarmFile(file.getFile());
                                        } else {
                                            BindLogger.showToast(activity, R.string.equipment_offline);
                                        }
                                    }
                                }

                                @Override
                                public void onErr(XmErrInfo info) {
                                    BindLogger.showToast(activity, R.string.equipment_offline);
                                }
                            });
                }
            }
        }

        // An offline camera gets a toast but the method carries on. For today it compares the
        // database's latest alarm for the camera with the newest row, offering live view if the
        // database is ahead and playing the newest row otherwise; for other days it plays the
        // newest row directly.
        @Override
        public void onPlayLatest(DeviceAlarmItem provider) {
            if (!provider.getDevice().isOnline()) {
                BindLogger.showToast(activity, R.string.equipment_offline);
            }
            AlarmFileItem fileItem = null;
            if (CalendarUtils.isSameDay(calendar, Calendar.getInstance())) {
                // A missing account or device leaves an id at 0, and the method then returns
                // without playing.
                int userId = 0;
                int cameraId;
                try {
                    userId = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
                    cameraId = provider.getDevice().getDevInfo().getmCameraId();
                } catch (Exception e) {
                    cameraId = 0;
                }
                if (userId == 0 || cameraId == 0) {
                    return;
                }
                // Zone plus daylight offset in ms. The day bounds are shifted by it and turned
                // into seconds for queryLatestTimeByCameraId; e.g. with a +1 h offset a day start
                // of 86,400,000 ms becomes (86,400,000 + 3,600,000) / 1000 = 90,000 s.
                int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                Calendar dayCalendar = CalendarUtils.getDayStart(calendar);
                long offsetMillis = offset;
                long dayStart = (dayCalendar.getTimeInMillis() + offsetMillis) / 1000L;
                CalendarUtils.setDayEnd(dayCalendar);
                // One second is taken off so the end bound stays inside the day.
                long dayEnd = (dayCalendar.getTimeInMillis() + offsetMillis) / 1000L - 1L;
                // The latest time comes back in shifted seconds and is turned back into ms by
                // multiplying by 1000 and removing the offset.
                long latestTime = alarmDao.queryLatestTimeByCameraId(userId, cameraId, dayStart, dayEnd) * 1000L - offsetMillis;
                try {
                    // First group's first file; loadFiles fills groups from the latest slot
                    // backwards, so this is the newest alarm shown. A row without children throws,
                    // the exception is caught, and nothing plays.
                    fileItem = provider.getChild(0).getChild(0);
                } catch (Exception e) {
                }
                if (fileItem != null) {
                    // A database alarm later than the end of the newest row means the list is
                    // behind, so live view is offered instead of an older clip.
                    if (latestTime > fileItem.getFile().getCorrectEndTime()) {
                        // 最新报警尚未刷新，提示去实时播放
                        PwInfoDialog dialog = new PwInfoDialog(activity);
                        dialog.setContent(R.string.alarm_not_refresh_go_real_play);
                        dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        });
                        final int playCameraId = cameraId;
                        dialog.setOkText(R.string.confirm, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                openPlayer(playCameraId);
                            }
                        });
                        dialog.show();
                    } else {
                        openAlarmFile(fileItem.getFile());
                    }
                }
            } else {
                try {
                    fileItem = provider.getChild(0).getChild(0);
                } catch (Exception e) {
                }
                if (fileItem != null) {
                    openAlarmFile(fileItem.getFile());
                }
            }
        }

        @Override
        public void onEnterDeleteMode(DeviceAlarmItem provider) {
            enterDeleteMode(provider);
        }

        // A row already refreshing is not searched a second time.
        @Override
        public void onRefreshDevice(DeviceAlarmItem provider) {
            if (provider.isRefreshing()) {
                return;
            }
            refreshDevice(provider.getDevice().getDevInfo().getmCameraId());
        }

        // Request code 100 makes onActivityResult reload every row when the purchase page returns.
        @Override
        public void onBuyCloud(DeviceAlarmItem provider) {
            Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
            intent.putExtra("device_camera_id", provider.getDevice().getDevInfo().getmCameraId());
            intent.putExtra("sp_key_cloud_sign", 0);
            intent.putExtra("needGuide", true);
            startActivityForResult(intent, 100);
        }
    };

    /**
     * Only creates the workHandler callback; onViewCreated installs it later.
     */
    public FragmentAlarmV3() {
        alarmCallback = new AlarmMessageCallback();
    }

    //创建handler
    private Handler weakHandler = new AlarmWeakHandler(this);

    private final int pageSize = 2;


    /**
     * Passes each message to handleMessage together with the fragment; its switch lists no cases.
     */
    private static class AlarmWeakHandler extends WeakFragmentHandler<FragmentAlarmV3> {

        public AlarmWeakHandler(FragmentAlarmV3 fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(FragmentAlarmV3 fragment, Message msg) {
            switch (msg.what) {

            }
        }
    }


    /**
     * Message 1001 comes from onAlarmUpdate, carrying an optional DbXmAlarm in obj.
     */
    private class AlarmMessageCallback implements HandlerThreads.WorkCallback {

        @Override
        public boolean handleMessage2(Object msgLooper, Message msg) {
            switch (msg.what) {
                case 1001: {
                    DbXmAlarm alarm = null;
                    if (null != msg.obj) {
                        alarm = (DbXmAlarm) msg.obj;
                    }
                    handleAlarmChanged(alarm);
                    return false;
                }

            }
            return false;
        }
    }

    /**
     * Used by the delete broadcast receiver so the reload starts on the UI thread.
     */
    private void runRefreshOnUi(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAlarms(false);
            }
        });
    }

    /**
     * Reacts only while the page is visible and showing today. A null alarm reloads every row;
     * otherwise only the alarm's camera is reloaded.
     */
    private void handleAlarmChanged(DbXmAlarm alarm){
        if (!isVisible()) return;

        //非今天就不刷新了
        if (!CalendarUtils.isSameDay(calendar, Calendar.getInstance())) return;

        if (null==alarm){
            refreshAlarms(false);
        }else{
            int officeCamerId=alarm.getCameraId();
            refreshDevice(officeCamerId);
        }
    }

    /**
     * Order matters: syncDeviceStates removes rows whose device left the monitor, initDevices
     * rebuilds devices and deviceMap, startLoadTask queries TF cards, and LoadDevicesTask starts
     * one search per device. auto becomes the task's reset flag, which collapses and clears rows
     * before they search.
     */
    private void loadAlarms(final boolean auto) {
        syncDeviceStates();
        initDevices();
        startLoadTask();
        ThreadUtils.execute(new LoadDevicesTask(this, auto));
    }

    /**
     * Reloads one camera. The callback gets a clone of calendar so results can be dropped if
     * another day is picked meanwhile; the row is marked refreshing on the UI thread, and the
     * search starts through ThreadUtils.execute with the current account.
     */
    private void loadDeviceAlarms(final int deviceId) {
        initDevices();
        // A camera not in deviceMap, e.g. removed or filtered out by initDevices, is skipped.
        final MdXmDevice device = deviceMap.get(deviceId);
        if (null==device){
            return;
        }
        final int cameraId = device.getDevInfo().getmCameraId();
        final AlarmSearchCallback callback= new AlarmSearchCallback(cameraId,(Calendar)calendar.clone());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceAlarmItem item = null;
                try {
                    item=itemList.findItem(cameraId);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (null==item){
                    return;
                }

                item.setRefreshing(true);
                adapter.notifyDataSetChanged();
            }
        });

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                XmAccount account = XmSdkManager.getInstance().xmGetCurAccount();
                IndexDownloader downloader = new IndexDownloader(activity, account.getmUserId(), account.getmUsername(), device, calendar,callback);
                downloader.start();
            }
        });



    }

    /**
     * Listens for ALARM_DELETE_ACTION and reloads the list; from Android O on it is registered
     * with RECEIVER_NOT_EXPORTED. onDestroy unregisters it.
     */
    private void registerDeleteReceiver() {
        deleteReceiver = new AlarmDeleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ALARM_DELETE_ACTION");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(deleteReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            activity.registerReceiver(deleteReceiver,filter);
        }
    }

    /**
     * Starts the TF card and cloud-lock queries for the rows in itemList.
     */
    private void startLoadTask() {
        ThreadUtils.execute(new RefreshTfCardTask(this));
    }
    /**
     * Backs the select-all button: in the first selected row, checks every file in each of its
     * groups. It changes no expansion; the caller notifies the adapter.
     */
    private void expandFirstDevice(){
        for (DeviceAlarmItem item : itemList.list) {
            if (item.isSelected()){
                item.refreshChildren();
                break;
            }
        }
    }

    /**
     * Moves the index walk to the next camera by posting 1100 to the index thread; the upload and
     * credential listeners call it after a camera succeeds or gives up.
     */
    final void nextIndexStep() {
        ++currentIndex;
        Message msg = indexHandler.obtainMessage(1100);
        indexHandler.sendMessage(msg);
    }


    /**
     * Shows a half-screen-wide dropdown of alarm types under the filter bar. The adapter's
     * position 0 is the all-types entry, so position p maps to list entry p - 1; a choice sets
     * filterTypes and regroups the loaded files without a new search.
     */
    private void showTypeFilter() {
        hideDeleteBar();
        Resources res = AppContextHolder.getInstance().getCurrentActivity().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        final ListView lsv = new ListView(getContext());
        lsv.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.alarm_type_normal));
        list.add(getResources().getString(R.string.alarm_type_pir));
        list.add(getResources().getString(R.string.alarm_type_call));
        TypeFilterAdapter adapter = new TypeFilterAdapter(getContext(), list);
        lsv.setAdapter(adapter);
        final PopupWindow ppw = new PopupWindow(lsv, dm.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        ppw.setOutsideTouchable(true);
        ppw.setFocusable(true);
        ppw.setBackgroundDrawable(res.getDrawable(R.drawable.rect_corner_stroke1));
        views.actText.setTextColor(Color.BLUE);
        views.actIcon.setImageResource(R.drawable.upward);
        ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                views.actText.setTextColor(ContextCompat.getColor(AppContextHolder.getInstance().getCurrentActivity(), R.color.color_primary_black));
                views.actIcon.setImageResource(R.drawable.downward);
            }
        });
        ppw.showAsDropDown(views.filterAct);
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str;
                ppw.dismiss();

                // Each pick replaces the filter; position 0 leaves the set empty, which keeps
                // every file.
                filterTypes.clear();
                if (0 == position) {
                    views.actText.setText(R.string.All_Activities);

                }else{
                    str = list.get(position - 1);
                    views.actText.setText(str);
                    // Each label maps to two type codes matched against getAlarmTypeWithDb; e.g.
                    // position 2 keeps files of type 102 or 41.
                    if (1 == position) {
                        filterTypes.add(101);
                        filterTypes.add(3);

                    } else if (2 == position) {
                        filterTypes.add(102);
                        filterTypes.add(41);


                    } else if (3 == position) {
                        filterTypes.add(104);
                        filterTypes.add(40);
                    }

                }
                // Regroups from each row's stored files, so no network search is needed.
                refreshItems();
            }
        });
    }
    /**
     * Confirms the deletion, then deletes only with storage access; otherwise it asks for access
     * with request code 109.
     */
    private void showDeleteConfirm() {
        deleteDialog = activity.showConfirmDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null, null, new ConfirmListener() {
            @Override
            public void onConfirm() {
                //请求权限
                if (PermissionHelper.hasPermission(activity, PermissionHelper.PermissionType.Storage))
                    deleteSelectedCloud();
                else {
                    activity.requestPermission(activity, PermissionHelper.PermissionType.Storage, 109, true);
                }

            }
        }, null);
        deleteDialog.show();
    }

    /**
     * Shows a full-width month calendar. Picking a day replaces calendar, rebuilds the two-hour
     * slots for it, tells the adapter whether it is today, updates the header, and reloads with
     * reset so old rows are cleared.
     */
    private void showDateFilter() {
        hideDeleteBar();
        Resources res = AppContextHolder.getInstance().getCurrentActivity().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        final CustomCalendarView view = new CustomCalendarView(getContext(), calendar);
        final List<String> weekList = new ArrayList<>();
        weekList.add(res.getString(R.string.sunday));
        weekList.add(res.getString(R.string.monday));
        weekList.add(res.getString(R.string.tuesday));
        weekList.add(res.getString(R.string.wednesday));
        weekList.add(res.getString(R.string.thursday));
        weekList.add(res.getString(R.string.friday));
        weekList.add(res.getString(R.string.saturday));
        view.setWeekStr(weekList);

        final PopupWindow ppw = new PopupWindow(view, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        ppw.setOutsideTouchable(true);
        ppw.setFocusable(true);
        ppw.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(AppContextHolder.getInstance().getCurrentActivity(), R.color.color_white)));
        view.setOnClickListener(new CustomCalendarView.CalendarClickListener() {

            @Override
            public void onNextMonth() {
                view.scrollMonth(1);
            }

            @Override
            public void onDateSelected(Calendar cal) {
                ppw.dismiss();
                // Replacing the object makes isSearchDayShown in pending callbacks compare against
                // the new day, so late results for the old day are dropped.
                calendar = cal;
                AlarmTimeSlots.initSlots(calendar);
                adapter.isCurrentDay = CalendarUtils.isSameDay(calendar, Calendar.getInstance());
                views.dateText.setText(dateFormat.format(calendar.getTime()));
                refreshAlarms(true);
            }

            @Override
            public void onDayFocus(Calendar cal) {

            }

            @Override
            public void onPrevMonth() {
                view.scrollMonth(-1);
            }

            @Override
            public void onWeekSelected(int selDay, String day) {

            }
        });

        views.dateText.setTextColor(Color.BLUE);
        views.dateIcon.setImageResource(R.drawable.upward);
        ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                views.dateText.setTextColor(ContextCompat.getColor(AppContextHolder.getInstance().getCurrentActivity(), R.color.color_primary_black));
                views.dateIcon.setImageResource(R.drawable.downward);
            }
        });
        ppw.showAsDropDown(views.anchor);
    }

    /**
     * Shown when no recording matches an alarm; the one dialog is reused, and its OK button opens
     * live view for the camera.
     */
    final void showPlayChoice(final int cameraId) {
        if (pwInfoDialog == null) {
            pwInfoDialog = new PwInfoDialog(activity);
        }
        pwInfoDialog.setOkText(R.string.realTime, new ConfirmListener() {

            @Override
            public void onConfirm() {
                openPlayer(cameraId);
            }
        }).setCancelText(R.string.cancel, new DialogCancelListener() {

            @Override
            public void onCancel() {
            }
        }).setContent(R.string.recoed_searching_result_none);
        pwInfoDialog.show();
    }


    /**
     * Creates a fresh thread on each call; AlarmMessageHandler runs on its looper.
     */
    private void startIndexThread(){
        indexThread = new HandlerThread("mUpIndexThread");
        indexThread.start();
        indexHandler = new AlarmMessageHandler(indexThread.getLooper());
    }

    /**
     * Quits the index thread; if it was never started the null reference throws and the exception
     * is ignored.
     */
    private void stopIndexThread(){
        try {
            if (indexThread.isAlive()) {
                indexThread.quit();
            }
        }catch (Exception e){

        }
    }



    /**
     * Drops rows whose camera is no longer in the monitor's list. Messages are collected first and
     * fed to devStateObserver afterwards, because the observer removes entries from itemList.list
     * and would shift the indexes this loop walks.
     */
    private void syncDeviceStates() {
        if (null==itemList) return;

        devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        List<MdXmDevice> deviceslist=null;
        if (null!=devMonitor){
            deviceslist=devMonitor.getDevices();
        }
        if (null==deviceslist){
            return ;
        }
        List<DeviceStateMessage> messageList = new ArrayList<>();
        for (int i = 0; i < itemList.list.size(); i++) {
            Logger.info("updateAlarmDataItems","updateAlarmDataItems:"+itemList.list.get(i).device.getDevInfo().getmUuid());
            int tmpCameraId = itemList.list.get(i).device.getDevInfo().getmCameraId();

            boolean findInDevices = false;
            for (int j = 0; j < deviceslist.size(); j++){
                if (itemList.list.get(i).getDevice().getDevInfo().getmCameraId() == deviceslist.get(j).getDevInfo().getmCameraId()) {
                    findInDevices = true;
                }
            }
            if (!findInDevices) {
                Logger.info("updateAlarmDataItems","updateAlarmDataItems delete:"+itemList.list.get(i).device.getDevInfo().getmUuid());
                // Change type 1 with the camera id, the case the log labels a delete.
                messageList.add(new DeviceStateMessage(1,tmpCameraId));
            }

        }
        for (DeviceStateMessage message : messageList) {
            devStateObserver.update(new Observable(), message);
        }
    }

    /**
     * Uploads the day's index file for a camera to a cloud path of the username plus its encoded
     * form; CloudOpListener then moves to the next camera or retries.
     */
    final void uploadCloudIndex(XmCloudCredentialInfo credential, String username, String indexPath, String realDirPath, Time startTime, Time endTime, int cameraId, String encodeName) {
        String indexCloudPath = username + "/" + FileKeyUtil.encode(username);
        xmSystem.xmUploadCloudIndexFile(cameraId, credential, indexCloudPath, indexPath, encodeName, new CloudOpListener(this,credential, username, indexPath, realDirPath,startTime,endTime,cameraId));
    }

    /**
     * Prepares one camera's index upload: the selected day's bounds 00:00:00 to 23:59:59, the
     * local index path from account, camera and date, then a credential request. A null id or an
     * empty encoded date skips straight to the next camera.
     */
    private void downloadIndexFor(Integer cameraId) {

        if (null == cameraId) {
            nextIndexStep();
        } else {
            Time nowTime = new Time();
            nowTime.set(calendar.getTimeInMillis());
            Time firstCloudTime = new Time();
            Time endCloudTime = new Time();
            // Time.set takes second, minute, hour, day, month, year, so these are the first and
            // last second of the shown day.
            firstCloudTime.set(0, 0, 0, nowTime.monthDay, nowTime.month, nowTime.year);
            endCloudTime.set(59, 59, 23, nowTime.monthDay, nowTime.month, nowTime.year);
            String date = DateFormatUtil.format(nowTime.toMillis(false));
            final String encodeName = FileKeyUtil.encode(date);
            if (!TextUtils.isEmpty(encodeName)) {
                XmAccount accountMgr = xmSystem.xmGetCurAccount();

                String tmpPath = PathBuilder.buildIndexDir(accountMgr.getmUsername(), cameraId, date);
                String indexTemPath = tmpPath + File.separator;
                String indexPath = indexTemPath + encodeName;
                // The offset and the credential retry count restart at 0 for each camera.
                downloadOffset = 0;
                credentialRetryCount = 0;
                requestCloudCredential(date, indexPath, indexTemPath, firstCloudTime, endCloudTime, nowTime, cameraId);
            } else {
                nextIndexStep();
            }
        }

    }


    /**
     * Also writes the no-alarm text into the empty view, so the empty list explains itself.
     */
    private boolean isDeviceListEmpty() {
        boolean isEmpty = devices == null || devices.isEmpty();
        if (isEmpty) {
            emptyViews.emptyMsg.setText(R.string.no_alarm);
        }
        return isEmpty;
    }

    /**
     * Writes the missing-permission text into the empty view when access is lacking.
     */
    private boolean checkStoragePermission() {
        boolean hasPermission = PermissionHelper.hasPermission(activity, PermissionHelper.PermissionType.Storage);
        if (!hasPermission) {
            emptyViews.emptyMsg.setText(R.string.no_storage_permisson);
        }
        return hasPermission;
    }

    /**
     * Skips the check while the page is hidden, so no purchase dialog pops up over another page.
     */
    private void checkCloudStatus() {
        Logger.debug("FragmentAlarmV3 checkTFCardAndCloud() mHidden = " + hidden);
        if (hidden) {
            return;
        }
        ThreadUtils.execute(new CheckCloudTask(this));
    }

    /**
     * Deletes the stored thumbnail for each entry, named by its corrected start time in ms plus
     * ".jpg".
     */
    private void cacheAlarmThumbnails(List<XmIndexAlarmFile> alarmFiles) {
        // The path is built the same way renderAlarmFile builds its thumbnail path, so the removed
        // file is the picture the row showed.
        String fullPath;
        for (int i = 0; i < alarmFiles.size(); i++) {
            XmIndexAlarmFile tmpFile = alarmFiles.get(i);
            long startTime = tmpFile.getCorrectStartTime();
            int cameraId = tmpFile.getCameraId();
            XmAccount account = XmSdkManager.getInstance().xmGetCurAccount();
            fullPath = PathBuilder.buildImageDir(account.getmUserId(), cameraId) + File.separator + startTime + ".jpg";
            FileRemover.delete(fullPath);
        }
    }

    /**
     * Walks backwards so remove(i) does not skip the next entry. Database-backed files are deleted
     * in one batch and leave the list, so what remains are index entries for the cloud step.
     */
    private void removeDbAlarms(List<XmIndexAlarmFile> alarmFiles) {
        if (null == alarmFiles) {
            return;
        }
        DbXmAlarm dbAlarm;
        List<DbXmAlarm> removeDbAlarms = new ArrayList<>();
        for (int i = alarmFiles.size() - 1; i >= 0; i--) {
            dbAlarm = alarmFiles.get(i).getDbAlarm();
            if (dbAlarm != null) {
                removeDbAlarms.add(dbAlarm);
                alarmFiles.remove(i);
            }
        }
        if (!removeDbAlarms.isEmpty()) {
            alarmDao.remove(removeDbAlarms);
        }
    }

    /**
     * Checks the selection against today's range. A today-cloud result stops with a toast; if
     * every file gets result 1 another toast says none can be deleted; if some do, a dialog
     * confirms and those are removed before commitDeletion. E.g. 5 selected with 2 at result 1
     * leaves 3 to delete.
     */
    private void deleteSelectedCloud() {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return;
        }

        final long[] range = new long[2];
        // A fresh today, so the range is today's bounds whatever date is picked.
        Calendar calendar = Calendar.getInstance();
        TimeConverter.fillDayRange(calendar, range);
        boolean isTodayHasCloud = false;
        int canDelNum = 0;
        for (int i = 0; i < selectedFiles.size(); i++) {
            XmIndexAlarmFile file = selectedFiles.get(i);
            int type = file.canBeDeleteWithReason(range);
            if (type == 1) {
                canDelNum++;
                continue;
            }
            if (type == 2) {
                // The scan stops at the first today-cloud file; the count is then partial, but the
                // method returns before using it.
                isTodayHasCloud = true;
                break;
            }
        }

        if (isTodayHasCloud) {
            BindLogger.showToastLong(activity, R.string.lutec_can_not_delete_today_cloud_alarm);
            return;
        }

        if (canDelNum == selectedFiles.size()) {
            //都不满足，这里要提醒用户下
            BindLogger.showToastLong(activity, R.string.lutec_select_item_not_contain_cloud_alarm);
            return;
        }

        if (canDelNum > 0) {
            deleteDialog = activity.showConfirmDialog(R.string.reminder, R.string.lutec_only_support_delete_cloud_alarm, null, null,
                    new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Backwards so removals do not shift entries not yet visited.
                            for (int i = selectedFiles.size() - 1; i >= 0; --i) {
                                if (selectedFiles.get(i).canBeDeleteWithReason(range) == 1) {
                                    selectedFiles.remove(i);
                                }
                            }
                            commitDeletion();
                        }
                    }, null);
            deleteDialog.show();
            return;
        }
        commitDeletion();
    }

    /**
     * Runs the deletion: thumbnails, database rows, then the cloud index edits, and finally
     * restartIndexing uploads the edited index of each camera in cameraIds. The success toast
     * shows once the edits are issued, before the uploads finish.
     */
    private void commitDeletion() {
        if (null == cameraIds){
            cameraIds=new ArrayList<>();
        }else{
            cameraIds.clear();
        }
        // Thumbnails go first, while selectedFiles still holds the database-backed entries that
        // removeDbAlarms takes out next.
        cacheAlarmThumbnails(selectedFiles);
        removeDbAlarms(selectedFiles);
        // Sorted ascending so the merge below sees each camera's files in time order.
        IndexListUtil.sort(selectedFiles, true);
        Map<Integer, List<XmIndexAlarmFile>> multiMap = new HashMap<>();
        for (XmIndexAlarmFile indexAlarmFile : selectedFiles) {
            MultiMapUtil.put(multiMap, indexAlarmFile.getCameraId(), indexAlarmFile);
        }
        Set<Integer> cameraIdSet = new HashSet<>();
        for (Integer integer : multiMap.keySet()) {
            cameraIdSet.add(integer);
        }
        cameraIds.addAll(cameraIdSet);

        // 将首尾相连的报警合并成一段
        Map<Integer, List<XmIndexAlarmFile>> combine = new HashMap<>();
        // Merge rule: a file whose start equals the end of the last merged range extends it,
        // otherwise it opens a new range. E.g. [100,160], [160,220], [300,360] become [100,220]
        // and [300,360].
        Iterator<Integer> cameraIterator = multiMap.keySet().iterator();
        while (cameraIterator.hasNext()) {
            Integer cameraId = cameraIterator.next();
            if (!combine.containsKey(cameraId)) {
                combine.put(cameraId, new ArrayList<XmIndexAlarmFile>());
            }

            List<XmIndexAlarmFile> indexAlarmFiles = multiMap.get(cameraId);
            List<XmIndexAlarmFile> combineList = combine.get(cameraId);

            for (int i = 0; i < indexAlarmFiles.size(); ++i) {
                XmIndexAlarmFile indexAlarmFile = indexAlarmFiles.get(i);
                if (i == 0) {
                    // A new object, so extending the range leaves the selected file itself
                    // unchanged.
                    XmIndexAlarmFile otmpIndexAlarmFile = new XmIndexAlarmFile();
                    otmpIndexAlarmFile.setStartTime(indexAlarmFile.getStartTime());
                    otmpIndexAlarmFile.setEndTime(indexAlarmFile.getEndTime());
                    otmpIndexAlarmFile.setCameraId(indexAlarmFile.getCameraId());
                    combineList.add(otmpIndexAlarmFile);
                } else {
                    XmIndexAlarmFile otmpIndexAlarmFile = combineList.get(combineList.size() - 1);
                    if (indexAlarmFile.getStartTime() == otmpIndexAlarmFile.getEndTime()) {
                        otmpIndexAlarmFile.setEndTime(indexAlarmFile.getEndTime());
                    } else {
                        XmIndexAlarmFile otmpIndexAlarmFile1 = new XmIndexAlarmFile();
                        otmpIndexAlarmFile1.setStartTime(indexAlarmFile.getStartTime());
                        otmpIndexAlarmFile1.setEndTime(indexAlarmFile.getEndTime());
                        otmpIndexAlarmFile1.setCameraId(indexAlarmFile.getCameraId());
                        combineList.add(otmpIndexAlarmFile1);
                    }
                }
            }
        }

        Iterator<Integer> combineIterator = combine.keySet().iterator();
        while (combineIterator.hasNext()) {
            for (XmIndexAlarmFile indexAlarmFile : combine.get(combineIterator.next())) {
                // Uses the shown day's calendar to find the index file, and passes that day's
                // start from range[0].
                String date = DateFormatUtil.format(calendar.getTimeInMillis());
                String indexPathNoMd5 = PathBuilder.buildIndexDir(xmSystem.xmGetCurAccount().getmUsername(), indexAlarmFile.getCameraId(), date) + File.separator;
                String indexNameNeedMd5 = FileKeyUtil.encode(date);
                String indexPath = indexPathNoMd5 + File.separator + indexNameNeedMd5;
                long[] range = new long[2];
                TimeConverter.fillDayRange(calendar, range);
                xmSystem.xmModifyCloudIndexFile(indexAlarmFile.getStartTime(), indexAlarmFile.getEndTime(), indexPath, range[0]);
            }
        }

        hideDeleteBar();
        // Starts the per-camera upload chain, which ends with message 1101 and a reload.
        restartIndexing();
        if (activityListener != null) {
            activityListener.onAlarmsChanged();
        }
        BindLogger.showToastLong(activity, R.string.delete_cloud_success);
    }

    /**
     * Nothing selected means no dialog.
     */
    private void requestDelete() {
        if (selectedFiles.isEmpty()) {
            return;
        }
        showDeleteConfirm();
    }

    /**
     * One row at a time is in delete mode: every row is cleared, this one puts its groups and
     * files into select mode, is expanded, and the delete bar is shown.
     */
    private void enterDeleteMode(DeviceAlarmItem item) {
        for (DeviceAlarmItem tmpItem : itemList.list) {
            tmpItem.deselectAll();
        }
        item.selectAll();
        int index = adapter.indexOfItem(item);
        adapter.expand(index, false,false);
        views.showDeleteLayout();
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves delete mode for every row; exitSelectMode also unchecks each file.
     */
    private void hideDeleteBar() {
        if (null==itemList){
            return;
        }
        List<DeviceAlarmItem> mDataItems=itemList.list;
        if (null==mDataItems){
            return;
        }

        for (DeviceAlarmItem item : mDataItems) {
            item.deselectAll();
        }
        views.hideDeleteLayout();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reapplies filterTypes to each row's stored files. The expansion of the row and its first
     * group is recorded, the row is collapsed so its children leave the adapter data before they
     * are cleared, and both are expanded again afterwards.
     */
    private void refreshItems() {
        if (null == itemList) {
            return;
        }
        List<DeviceAlarmItem> mDataItems = itemList.list;
        if (null == mDataItems) {
            return;
        }
        for (DeviceAlarmItem item : mDataItems) {
            boolean isParentExpanded=item.isExpanded();
            boolean isChildExpanded =false;
            DayAlarmGroup groupItem =(DayAlarmGroup)item.getChild(0);
            if (groupItem!=null){
                isChildExpanded=groupItem.isExpanded();
            }
            adapter.collapse(adapter.indexOfItem(item), false,false);
            item.clearChildren();
            item.loadFiles(item.files, filterTypes);
            if (isParentExpanded){
                adapter.expand(adapter.indexOfItem(item), false,false);
                if ((DayAlarmGroup)item.getChild(0)!=null && isChildExpanded){
                    adapter.expand(adapter.indexOfItem(item.getChild(0)),false,false);
                }
            }

        }
        // Sorts itemList's list by alarm type and newest time.
        itemList.sortItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects the checked files of the first row in delete mode, the row enterDeleteMode
     * selected. No such row gives an empty list.
     */
    private List<XmIndexAlarmFile> collectSelectedFiles() {
        List<XmIndexAlarmFile> list = new ArrayList<>();

        DeviceAlarmItem item = null;
        for (DeviceAlarmItem deviceAlarmItem : itemList.list) {
            if (deviceAlarmItem.isSelected()){
                item = deviceAlarmItem;
                break;
            }
        }
        if (item == null) {
            return list;
        }

        List<DayAlarmGroup> groupList = item.getChildren();
        if (groupList == null) {
            return list;
        }

        for (DayAlarmGroup ialarmDayGroup : groupList) {
            List<AlarmFileItem> alarmFileItem = ialarmDayGroup.getChildren();
            if(alarmFileItem == null){
                continue;
            }
            for (AlarmFileItem alarmFileItem1 : alarmFileItem) {
                if (alarmFileItem1.isSelected()) {
                    list.add(alarmFileItem1.getFile());
                }
            }
        }
        return list;
    }

    /**
     * Asks for a cloud credential for the given time; CloudCredentialListener uploads on success
     * or retries.
     */
    final void requestCloudCredential(String date, String indexPath, String indexTemPath, Time startTime, Time endTime, Time now, int cameraId) {
        xmSystem.xmGetInfoManager(cameraId)
                .xmGetCloudCredentialInfo(new CloudCredentialListener(this, date, indexPath, indexTemPath, startTime, endTime, now, cameraId), now);
    }

    /**
     * Opens the purchase page only when the firmware supports the feature, with request code
     * requestVersionPurchase; the loading indicator is hidden on each outcome.
     */
    final void checkCameraVersion(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                // FirmwareVersion.isSupported compares the camera's reported version with
                // featureVersion.
                boolean supportBuyCloudStage = FirmwareVersion.isSupported(FirmwareVersion.featureVersion, version);
                if (supportBuyCloudStage) {
                    activity.hideLoading();
                    Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
                    intent.putExtra("device_camera_id", cameraId);
                    intent.putExtra("needGuide", true);
                    startActivityForResult(intent, requestVersionPurchase);
                    pendingCameraId = cameraId;
                    ActivityTransition.start(getActivity());
                } else {
                    activity.hideLoading();
                    BindLogger.showToastLong(activity, R.string.this_device_does_not_support_this_feature);
                }

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                new StringBuilder().append("xmGetCameraVersion onErr: ").append(new DeviceInfoFormatter().format(xmErrInfo));
                activity.hideLoading();
                activity.showError(xmErrInfo.errId, xmErrInfo.errCode);
                BindLogger.showToastLong(activity, R.string.connect_timeout);
            }
        });
    }


    /**
     * A database alarm first needs a recording search around its time, after which
     * SearchResultListener plays it or offers live view; entries without a database alarm play
     * directly. Cameras missing from the monitor are ignored.
     */
    private void openAlarmFile(XmIndexAlarmFile file) {
        DeviceMonitor devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor == null) {
            return;
        }

        if (devMonitor.getDevice(file.getCameraId()) == null) {
            return;
        }
        DbXmAlarm alarm = file.getDbAlarm();
        if (alarm != null) {
            // 前后各扩展20秒搜索录像
            Calendar cal = Calendar.getInstance();
            // E.g. begin 10,000 s with offset 3,600,000 ms: start = 10,000,000 - 3,600,000 -
            // 20,000 = 6,380,000 ms; the end has the offset removed and 20,000 ms added.
            int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            long beginTime = alarm.getBeginTime() * 1000L;
            long endTime = alarm.getEndTime() * 1000L - offset;
            Time startTime = new Time();
            startTime.set(beginTime - offset - 20000L);
            Time endTime2 = new Time();
            endTime2.set(endTime + 20000L);
            activity.showLoading();
            xmSystem.xmGetRemoteDeviceListFromNet(alarm.getCameraId(), startTime, endTime2, new SearchResultListener(this,file));

        } else {
            playAlarmFile(file);
        }
    }

    /**
     * Opens the player for the file's time span. Database and index entries store times
     * differently, so each goes through its own converter.
     */
    final void playAlarmFile(XmIndexAlarmFile mAlarmfile) {
        DeviceMonitor devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor == null) {
            return;
        }

        int cameraId = mAlarmfile.getCameraId();
        MdXmDevice device = devMonitor.getDevice(cameraId);
        if (device == null) {
            return;
        }

        Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
        //把ID通过intent传递到播放页面
        intent.putExtra("ID", cameraId);
        intent.putExtra("DEVINFORMATION", device);
        long beginTime;
        long endTime;
        if (mAlarmfile.getDbAlarm() == null) {
            beginTime = TimeConverter.indexToMillis(mAlarmfile.getStartTime());
            endTime = TimeConverter.indexToMillis(mAlarmfile.getEndTime());
        } else {
            beginTime = TimeConverter.dbToMillis(mAlarmfile.getStartTime());
            endTime = TimeConverter.dbToMillis(mAlarmfile.getEndTime());
        }
        intent.putExtra("RemoteBeginTime", beginTime);
        intent.putExtra("RemoteEndTime", endTime);
        intent.putExtra("NeedPlayBack", true);
        // Cloud playback is requested only for index type 1.
        intent.putExtra("NeedPlayCloud", mAlarmfile.getIndexType() == 1);
        intent.putExtra("from_alarm",true);
        // Index types 0 and 3 are passed as 2, type 1 as 1, and any other type as 0.
        int tmpType=0;
        if (mAlarmfile.getIndexType()==0){
            tmpType=2;
        }else if (mAlarmfile.getIndexType()==1){
            tmpType=1;
        }else if(mAlarmfile.getIndexType()==3){
            tmpType=2;
        }

        intent.putExtra("alarm_type",tmpType);
        startActivity(intent);
        activity.applyTransition();
    }

    /**
     * Posted to uiHandler so it can be called from any thread, e.g. from a dialog listener.
     */
    private void openPlayer(final int cameraId) {

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
                intent.putExtra("ID", cameraId);
                startActivity(intent);
                //添加翻页动画
                activity.applyTransition();
            }
        });

    }

    /**
     * Reloads devices from the monitor, or starts from an empty list without one, then filters it
     * and rebuilds deviceMap.
     */
    private void initDevices() {

        devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (null!=devMonitor){
            devices=devMonitor.getDevices();
        }

        if (devices == null) {
            devices = new ArrayList<>();
        }

        // 过滤掉分享的、IoT和基站设备
        for (int i = devices.size() - 1; i >= 0; --i) {
            // Backwards so each remove(i) leaves the lower indexes not yet visited in place.
            MdXmDevice mdXmDevice = devices.get(i);
            if (mdXmDevice.getDevInfo().isShared()) {
                devices.remove(i);
                continue;
            }
            if (mdXmDevice.getDevInfo().isIotDevice()) {
                devices.remove(i);
                continue;
            }
            if (mdXmDevice.getDevInfo().isBaseStationDevice()) {
                devices.remove(i);
                continue;
            }
        }

        if (devices == null) {
            return;
        }
        // A new map each call, so ids of removed devices do not linger.
        deviceMap = new HashMap<>();
        for (MdXmDevice device : devices) {
            int cameraId = device.getDevInfo().getmCameraId();
            deviceMap.put(cameraId, device);
            new StringBuilder().append("Alarm initDeviceInfo() dev=").append(cameraId).append(",onLine=")
                    .append(device.isOnline());

        }

    }


    /**
     * Wires the filter bar, pull-to-refresh and the delete bar buttons.
     */
    private void bindListeners() {
        views.filterAct.setOnClickListener(new ClickListener() {

            @Override
            public void onSingleClick(View v) {
                showTypeFilter();
            }
        });
        views.filterDate.setOnClickListener(new ClickListener() {

            @Override
            public void onSingleClick(View v) {
                showDateFilter();
            }
        });

        views.refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner stops at once; rows show their own refreshing state while
                // searches run.
                views.refreshLayout.setRefreshing(false);
                refreshAlarms(false);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullState(boolean isPullDown) {

            }

        });

        views.deleteCancel.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                hideDeleteBar();
            }
        });
        views.deleteSelectAll.setOnClickListener(new ClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Select-all checks the files of the selected row and redraws the list.
                expandFirstDevice();
                adapter.notifyDataSetChanged();

            }
        });

        views.deleteSelect.setOnClickListener(new ClickListener() {

            @Override
            public void onSingleClick(View v) {
                List<XmIndexAlarmFile> list = collectSelectedFiles();
                // selectedFiles keeps its list object; only its contents are replaced.
                selectedFiles.clear();
                selectedFiles.addAll(list);
                requestDelete();
            }
        });
    }

    /**
     * Builds one refreshing row per device and replaces itemList. With no devices it returns an
     * empty list and sets itemList to an empty list.
     */
    private ArrayList<ListItem> buildItemList() {
        // Two lists with the same rows: the adapter gets mAlarmItems and itemList wraps
        // mAlarmDataItems, so reordering one list leaves the other's order as it was.
        ArrayList<ListItem> mAlarmItems = new ArrayList<>();
        ArrayList<DeviceAlarmItem> mAlarmDataItems = new ArrayList<>();

        if (null == devices || devices.isEmpty()) {
            itemList = new DeviceItemList(mAlarmDataItems);
            return mAlarmItems;
        }


        for (MdXmDevice mdXmDevice : devices) {
            DeviceAlarmItem item = new DeviceAlarmItem(mdXmDevice);
            item.setRefreshing(true);
            mAlarmDataItems.add(item);
            mAlarmItems.add(item);
        }

        itemList=new DeviceItemList(mAlarmDataItems);
        itemList.sortItems();
        // TF card queries start as soon as the rows exist.
        startLoadTask();
        return mAlarmItems;
    }

    /**
     * Slots are set before rows are built so loadFiles can group by them; the empty view holder is
     * created after the empty layout is set, since it reads that view.
     */
    public void setupRecyclerView(final Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        views.alarmList.setLayoutManager(layoutManager);
        AlarmTimeSlots.initSlots(calendar);
        items=buildItemList();
        adapter = new ExpandableItemAdapter(items, itemListener, calendar);
        adapter.bindToRecyclerView(views.alarmList);
        views.alarmList.setItemAnimator(new DefaultItemAnimator());
        adapter.setEmptyView(R.layout.layout_item_alarm_empty);
        emptyViews=new EmptyViewHolder(adapter.getEmptyView());

    }



    /**
     * With no devices it shows the no-alarm text and stops. Without storage access it asks for it
     * with code 109; checkCloudStatus runs in both cases once devices exist.
     */
    public void refreshAlarms(boolean downLoadIndexFile) {
        if (isDeviceListEmpty()) return;
        if (checkStoragePermission()) {
            loadAlarms(downLoadIndexFile);
        } else {
            activity.requestPermission(activity, PermissionHelper.PermissionType.Storage, 109, false);
        }
        checkCloudStatus();
    }

    /**
     * Same checks as refreshAlarms, for one camera and without the cloud check.
     */
    public void refreshDevice(int cameraId) {
        if (isDeviceListEmpty()) return;
        if (checkStoragePermission()) {
            loadDeviceAlarms(cameraId);
        } else{
            activity.requestPermission(activity, PermissionHelper.PermissionType.Storage, 109, true);
        }
    }



    /**
     * Needs cameraIds filled by commitDeletion. Starts a new index thread and posts 1100 for the
     * first camera.
     */
    public void restartIndexing() {
        startIndexThread();
        currentIndex = 0;
        Message msg = indexHandler.obtainMessage(1100);
        indexHandler.sendMessage(msg);
    }



    /**
     * Coalesces alarm events: a pending 1001 is removed before the new one is queued, so a burst
     * yields one reload. E.g. two full-refresh events 50 ms apart leave one message, sent 100 ms
     * after the second. Without a work handler the event is dropped.
     */
    @Override
    public void onAlarmUpdate(boolean fullRefresh, DbXmAlarm alarm) {
        if (null==workHandler){
            return;
        }
        this.workHandler.removeMessages(1001);
        Message msg = this.workHandler.obtainMessage(1001);

        // A null alarm leaves obj unset, which handleAlarmChanged reads as reload every row.
        if (null!=alarm){
            msg.obj=alarm;
        }

        this.workHandler.sendMessageDelayed(msg, fullRefresh ? 100L : 0L);
    }

    /**
     * The observer is attached once the activity exists; onDestroy detaches it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        devMonitor = (DeviceMonitor)MonitorRegistry.get("TAG_DEV_MONITOR");
        if (null!=devMonitor) {
            devMonitor.addObserver(devStateObserver);
        }
    }

    /**
     * Code 100, used by onBuyCloud, reloads all rows when the purchase page returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            refreshAlarms(false);
        }
    }

    /**
     * Registers as the activity's alarm event listener before the base class runs; onDestroy
     * unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.registerEventListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_alarm_v3, container, false);
    }

    /**
     * Detaches the observer, broadcast receiver and event listener and stops the index thread; a
     * receiver that was never registered throws, and that exception is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null!=devMonitor) {
            devMonitor.deleteObserver(devStateObserver);
        }
        try{
            getActivity().unregisterReceiver(deleteReceiver);
        }catch (Exception e){

        }

        try{
            activity.unregisterEventListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        activity.unregisterEventListener(this);
        stopIndexThread();
    }

    /**
     * Stored for checkCloudStatus.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    /**
     * Redraws rows on return; if the view was never set up the adapter is null and the exception
     * is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
    }

    /**
     * Setup order matters: without an account the activity finishes. The alarm DAO, work handler
     * and selectedFiles must exist before any load; initDevices fills devices before
     * setupRecyclerView builds rows from it; the first refresh runs with reset.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        XmAccount accountMgr = xmSystem.xmGetCurAccount();
        if (null==accountMgr){
            activity.finish();
            return;
        }

        views = new FragmentViews(view);
        views.titleText.setText(R.string.alarm);
        this.calendar = Calendar.getInstance();
        if (null == alarmDao) {
            alarmDao = DbManager.getAlarmDao(getActivity().getApplicationContext());
        }
        if (getActivity() != null && getActivity() instanceof ActivityListener) {
            activityListener = (ActivityListener) getActivity();
        }

        initHandlerWithCallback(alarmCallback);

        selectedFiles = new ArrayList<>();
        initDevices();
        Logger.debug("Alarm:initDevicesInfo=" + devices);
        //监听通知报警消息
        registerDeleteReceiver();
        views.dateText.setText(dateFormat.format(calendar.getTime()));

        setupRecyclerView(activity);

        bindListeners();

        getLifecycle().addObserver(new LifecycleEventObserverBase() {
            @Override
            public void onCreated() {
                super.onCreated();
            }

            @Override
            public void onDestroyed() {
                super.onDestroyed();
            }
        });
        refreshAlarms(true);
    }

    /**
     * A denied request 109 posts 101 to weakHandler.
     */
    @Override
    public void onPermissionResult(boolean granted, int requestCode) {
        if (requestCode == 109 && !granted) {
            weakHandler.sendEmptyMessage(101);
        }
    }




    /**
     * Looks up the header, filter bar, list and delete bar views of the fragment layout once.
     */
    static class FragmentViews {
        private AutoFitTextView titleText;
        private LinearLayout filterHead;
        private LinearLayout anchor;

        private LinearLayout filterAct;
        private TextView actText;
        private ImageView actIcon;

        private LinearLayout filterDate;
        private TextView dateText;
        private ImageView dateIcon;
        private SuperSwipeRefreshLayout refreshLayout;
        private RecyclerView alarmList;


        private FrameLayout deleteLayout;
        private LinearLayout deleteCancel;
        private LinearLayout deleteSelectAll;
        private LinearLayout deleteSelect;

        public FragmentViews(View rootView) {
            titleText = rootView.findViewById(R.id.vTitleText);
            filterHead=rootView.findViewById(R.id.vFilterHead);
            anchor = rootView.findViewById(R.id.vAnchor);
            filterAct = rootView.findViewById(R.id.vFilterAct);
            actText = rootView.findViewById(R.id.tvAct);
            actIcon = rootView.findViewById(R.id.ivAct);

            filterDate = rootView.findViewById(R.id.vFilterDate);
            dateText = rootView.findViewById(R.id.tvDate);
            dateIcon = rootView.findViewById(R.id.ivDate);
            refreshLayout = rootView.findViewById(R.id.vRefreshLayout);
            alarmList = rootView.findViewById(R.id.vAlarmList);
            deleteLayout = rootView.findViewById(R.id.vDeleteLayout);
            deleteCancel = rootView.findViewById(R.id.vDeleteCancel);
            deleteSelectAll = rootView.findViewById(R.id.vDeleteSelectAll);
            deleteSelect = rootView.findViewById(R.id.vDeleteSelect);
        }

        public void hideDeleteLayout() {
            deleteLayout.setVisibility(View.GONE);
        }

        public void showDeleteLayout() {
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Holds the text view of the adapter's empty layout.
     */
    static class EmptyViewHolder {
        private TextView emptyMsg;

        public EmptyViewHolder(View rootView) {
            emptyMsg = rootView.findViewById(R.id.vEmptyMsg);
        }
    }

    /**
     * Callbacks from the adapter's row buttons, implemented by itemListener.
     */
    interface AlarmItemListener{
        void onPlayFile(AlarmFileItem file);
        void onPlayLatest(DeviceAlarmItem provider);
        void onEnterDeleteMode(DeviceAlarmItem provider);
        void onRefreshDevice(DeviceAlarmItem provider);
        void onBuyCloud(DeviceAlarmItem provider);
    }

    /**
     * Device rows in display order plus a camera-id index. A row whose device info is missing is
     * indexed under 0; two rows with one id both stay in the list but only the later one is in the
     * index.
     */
    public static class DeviceItemList{
        List<DeviceAlarmItem> list;
        SparseArray<DeviceAlarmItem> indexMap;

        public DeviceItemList(List<DeviceAlarmItem> list) {
            this.list = list;
            if (null==list){
                this.list=new ArrayList<>();
            }
            indexDevices();
        }

        private void indexDevices(){
            if (null==list) return;
            if (null==indexMap){
                indexMap=new SparseArray<>();
            }

            for (DeviceAlarmItem deviceAlarmItem : list) {
                indexMap.put(deviceAlarmItem.getCameraId2(), deviceAlarmItem);
            }
        }

        public void addItem(DeviceAlarmItem item){
            list.add(item);
            indexMap.put(item.getCameraId2(),item);
        }

        /**
         * Returns null for an unknown id or a missing index.
         */
        public DeviceAlarmItem findItem(int cameraId){
            if (null==indexMap) return null;

            return indexMap.get(cameraId);
        }

        /**
         * Unknown ids are ignored; otherwise the row leaves both the index and the list.
         */
        public void removeItem(int cameraId){
            DeviceAlarmItem item=indexMap.get(cameraId);
            if (item==null){
                return;
            }
            indexMap.remove(cameraId);
            list.remove(item);
        }

        public void sortItems(){
            if (null==list ||list.isEmpty()){
                return;
            }
            // 有报警的排在最前，其次是无报警的，同类按最新报警时间倒序
            Collections.sort(list, new Comparator<ListItem>() {
                // E.g. rows of type 3, 2 (time 500), 1 and 2 (time 900) sort as 2(900), 2(500), 1,
                // 3. Two different types that are neither 1 nor 2 compare equal.
                @Override
                public int compare(ListItem o1, ListItem o2) {
                    DeviceAlarmItem item1=(DeviceAlarmItem) o1;
                    DeviceAlarmItem item2=(DeviceAlarmItem) o2;
                    int type1=item1.getAlarmType();
                    int type2=item2.getAlarmType();
                    if (type1==type2){
                        long startTime1=item1.getFirstStartTime() ;
                        long startTime2=item2.getFirstStartTime() ;
                        return Long.compare(startTime2, startTime1);
                    }
                    if (type1==2){
                        return -1;
                    }

                    if (type2==2){
                        return 1;
                    }

                    if (type1==1){
                        return -1;
                    }

                    if (type2==1){
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Runs on the index thread. 1100 uploads the camera at currentIndex or, past the end, posts
     * 1101; 1101 quits the thread, reloads and hides the loading indicator. E.g. cameraIds [7, 9]:
     * index 0 handles 7, nextIndexStep moves to 9, then 2 >= 2 posts 1101.
     */
    class AlarmMessageHandler extends Handler{

        public AlarmMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1100: {

                    Logger.info("123", "currentPos:" + currentIndex + ",size=" + cameraIds.size());
                    if (currentIndex >= cameraIds.size()) {
                        indexHandler.sendEmptyMessage(1101);
                    } else {
                        Integer cameraId = cameraIds.get(currentIndex);
                        Logger.info("123", "xmGetInfoManager begin:" + System.currentTimeMillis());
                        downloadIndexFor(cameraId);
                    }
                    return;
                }
                case 1101: {
                    Logger.info("123", "MSG_CLOSE_PROGRESS begin:" + System.currentTimeMillis());
                    stopIndexThread();
                    // This reload is started from the index thread.
                    refreshAlarms(false);
                    activity.hideLoading();
                    return;
                }

            }
        }
    }


    /**
     * Reloads the list whenever ALARM_DELETE_ACTION arrives.
     */
    private class AlarmDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ALARM_DELETE_ACTION")) {
                runRefreshOnUi();
            }
        }
    }


    /**
     * Receives one camera's search result for one day. onSupportCloud and onStoreLocationConfirm
     * store values that the final onError, onEmpty or onSuccess writes into the row on the UI
     * thread. Results are dropped when the shown day changed after the search began.
     */
    class AlarmSearchCallback implements IndexResultListener {
        int storeLocation=0;
        boolean supportCloud=false;
        int cameraId;
        Calendar dayCalendar;

        public AlarmSearchCallback(int cameraId,Calendar calendar) {
            Logger.info("IOnBizAlarmResult","OnBizAlarmResult");
            this.cameraId = cameraId;
            this.dayCalendar=calendar;
        }



        @Override
        public void onError(long errCode, String errMsg) {
            Logger.info("IOnBizAlarmResult","onErr"+Logger.getCallerInfo());
            if (!isSearchDayShown()) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDeleteBar();
                    DeviceAlarmItem item = null;
                    try{
                        item=getOuter().itemList.findItem(cameraId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (null==item){
                        return;
                    }

                    int pos=adapter.indexOfItem(item);
                    adapter.collapse(pos,false,false);
                    item.setAlarmType(3);
                    item.setStorageType(storeLocation);
                    item.setRefreshing(false);
                    itemList.sortItems();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onEmpty() {
            Logger.info("IOnBizAlarmResult","onEmpty");
            if (!isSearchDayShown()) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDeleteBar();
                    DeviceAlarmItem item = null;
                    try{
                        item=getOuter().itemList.findItem(cameraId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (null==item){
                        return;
                    }
                    int pos=adapter.indexOfItem(item);
                    adapter.collapse(pos,false,false);
                    item.setAlarmType(1);
                    item.setStorageType(storeLocation);
                    item.setRefreshing(false);
                    item.setCloudSupported(supportCloud);
                    itemList.sortItems();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onSuccess(final List<XmIndexAlarmFile> acceptList) {
            Logger.info("IOnBizAlarmResult","onSuc");
            if (!isSearchDayShown()) return;
            new StringBuilder().append("download index onSuc:alarm count:").append(cameraId).append(":").append(acceptList.size());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDeleteBar();

                    DeviceAlarmItem item = null;
                    try{
                        item=getOuter().itemList.findItem(cameraId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (null==item){
                        return;
                    }
                    //to keep expand status
                    boolean isParentExpanded=item.isExpanded();
                    boolean isChildExpanded =false;
                    DayAlarmGroup groupItem =(DayAlarmGroup)item.getChild(0);
                    if (groupItem!=null){
                        isChildExpanded=groupItem.isExpanded();
                    }
                    adapter.collapse(adapter.indexOfItem(item),false,false);
                    item.setStorageType(storeLocation);
                    item.setRefreshing(false);
                    item.setAlarmType(2);
                    item.clearChildren();
                    item.loadFiles(acceptList, filterTypes);

                    itemList.sortItems();

                    if (isParentExpanded) {
                        adapter.expand(adapter.indexOfItem(item), false,false);
                        if ((DayAlarmGroup)item.getChild(0)!=null && isChildExpanded){
                            adapter.expand(adapter.indexOfItem(item.getChild(0)), false,false);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public void onSupportCloud(boolean supportCloud) {
            Logger.info("IOnBizAlarmResult","setSupportCloud");
            this.supportCloud=supportCloud;
        }

        @Override
        public void onStoreLocationConfirm(int storeLocation) {
            Logger.info("IOnBizAlarmResult","onStoreLocationConfirm"+storeLocation);
            this.storeLocation=storeLocation;
        }

        /**
         * True while the shown day equals the day the search began with; a search whose answer
         * arrives after the user picked another day gets false.
         */
        public boolean isSearchDayShown() {
            Logger.info("IOnBizAlarmResult","isSearchDayShow");
            return CalendarUtils.isSameDay(dayCalendar, calendar);
        }

        final FragmentAlarmV3 getOuter() {
            return FragmentAlarmV3.this;
        }

    }

    /**
     * Two-hour slot starts for the shown day, shared through static fields; initSlots must run
     * before loadFiles groups files.
     */
    public static class AlarmTimeSlots {
        static Map<Integer,Long> slotStarts= new ConcurrentHashMap<>();
        static int currentSlot;

        public static int getCurrentSlot() {
            return currentSlot;
        }

        /**
         * Slot end is the start plus 7,200,000 ms; e.g. slot 3 spans 6 h to 8 h after day start.
         */
        public static long getSlotEnd(int pos) {
            return getSlotStart(pos)+1000*3600*2;
        }

        /**
         * A slot never set gives null, whose unboxing throws and is caught, so the start is 0.
         */
        public static long getSlotStart(int pos) {
            long res=0;
            try {
                res=slotStarts.get(pos);
            }catch (Exception e){
            }
            return res;
        }

        // 把一天按两小时划分为12个时间段
        public static void initSlots(Calendar calendar){
            // currentSlot 11 is the last slot, 22 h to 24 h after day start; i * 7,200,000 stays
            // within int range since i is at most 11.
            Calendar temp= CalendarUtils.getDayStart(calendar);
            long calendarStart=temp.getTimeInMillis();
            currentSlot=11;
            int i = 0;
            while (i<=currentSlot){
                slotStarts.put(i,calendarStart+i*1000*3600*2);
                ++i;
            }
        }
    }

    /**
     * One camera's row. alarmType doubles as the adapter view type: 1 is drawn by
     * renderDeviceEmpty, 2 by renderDeviceAlarms and 3 by renderDeviceError. Its children are
     * two-hour groups of its alarm files.
     */
    public static class DeviceAlarmItem extends ExpandableItem<DayAlarmGroup> implements ListItem {
        /**
         * Unfiltered files of the last load; refreshItems regroups from it when the filter
         * changes.
         */
        List<XmIndexAlarmFile> files;
        List<XmIndexAlarmFile> filteredFiles = new ArrayList<>();
        int alarmType = 3;
        boolean refreshing = false;
        /**
         * Storage location from the search; the render code draws 2 as cloud, 3 as mixed and other
         * values as TF card.
         */
        int storageType = 1;
        int alarmCount = 0;
        long firstStartTime = 0L;
        boolean selected = false;
        boolean cloudSupported = false;
        boolean haveTfCard = false;
        boolean cloudPurchased = false;
        MdXmDevice device;

        public DeviceAlarmItem(MdXmDevice device) {
            this.device = device;
        }

        public void setAlarmType(int alarmType) {
            this.alarmType = alarmType;
        }

        public void setCloudSupported(boolean cloudSupported) {
            this.cloudSupported = cloudSupported;
        }

        @Override
        public int getItemType() {
            return alarmType;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        /**
         * Clears the children list directly; callers collapse the row first so these rows are not
         * left in the adapter data.
         */
        public void clearChildren() {
            List<DayAlarmGroup> list = children;
            if (list != null) {
                list.clear();
            }
        }

        public void selectAll() {
            selected = true;
            List<DayAlarmGroup> list = getChildren();
            if (list == null) {
                return;
            }
            for (DayAlarmGroup group : list) {
                group.enterSelectMode();
            }
        }

        public void deselectAll() {
            selected = false;
            List<DayAlarmGroup> list = getChildren();
            if (list == null) {
                return;
            }
            for (DayAlarmGroup group : list) {
                group.exitSelectMode();
            }
        }

        /**
         * Empty or null types keep every file; files must already be set.
         */
        public void filterFiles(Set<Integer> types) {
            filteredFiles.clear();
            if (types != null && !types.isEmpty()) {
                for (XmIndexAlarmFile file : files) {
                    if (types.contains(file.getAlarmTypeWithDb())) {
                        filteredFiles.add(file);
                    }
                }
            } else {
                filteredFiles.addAll(files);
            }
        }

        public int getAlarmCount() {
            return alarmCount;
        }

        public MdXmDevice getDevice() {
            return device;
        }

        public int getCameraId2() {
            int cameraId = 0;
            try {
                cameraId = device.getDevInfo().getmCameraId();
            } catch (Exception e) {
            }
            return cameraId;
        }

        public long getFirstStartTime() {
            return firstStartTime;
        }

        public int getStorageType() {
            return storageType;
        }

        public int getAlarmType() {
            return alarmType;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isCloudPurchased() {
            return cloudPurchased;
        }

        public boolean isHaveTfCard() {
            return haveTfCard;
        }

        public boolean isRefreshing() {
            return refreshing;
        }

        public void refreshChildren() {
            List<DayAlarmGroup> list = getChildren();
            if (list == null) {
                return;
            }
            for (DayAlarmGroup group : list) {
                group.checkAll();
            }
        }

        // 按两小时时间段从最新往前分组
        public void loadFiles(List<XmIndexAlarmFile> newFiles, Set<Integer> types) {
            // Null or empty input returns with files, counts and children left as before. Worked
            // case: files at 23:10, 22:05 and 09:30 after day start put two rows in the slot 11
            // group (22-24 h), then slots step down to slot 4 (8-10 h) for the third.
            if (newFiles != null && !newFiles.isEmpty()) {
                int index = 0;
                IndexListUtil.sort(newFiles, false);
                files = newFiles;
                filterFiles(types);
                alarmCount = filteredFiles.size();
                if (filteredFiles != null && !filteredFiles.isEmpty()) {
                    firstStartTime = filteredFiles.get(0).getCorrectStartTime();
                } else {
                    firstStartTime = 0L;
                }
                // Starts at the last slot and steps backwards through the day.
                int slot = AlarmTimeSlots.getCurrentSlot();
                long slotStart = AlarmTimeSlots.getSlotStart(slot);
                Calendar now = Calendar.getInstance();
                int offset = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
                // The inner loop puts files into the current slot while they start at or after its
                // start; the first older file moves to an earlier slot and restarts with no group,
                // so slots without files get no group. It ends when files run out or slot drops
                // below 0, which leaves out files before day start.
                slots:
                while (true) {
                    DayAlarmGroup group = null;
                    while (index < filteredFiles.size()) {
                        XmIndexAlarmFile file = filteredFiles.get(index);
                        if (file.getCorrectStartTime(offset) >= slotStart) {
                            long slotEnd = AlarmTimeSlots.getSlotEnd(slot);
                            if (group == null) {
                                group = new DayAlarmGroup(TimeFormatter.format(slotStart), TimeFormatter.format(slotEnd));
                                addChild(group);
                            }
                            group.addChild(new AlarmFileItem(file));
                            index++;
                            continue;
                        }
                        if (--slot < 0) {
                            return;
                        }
                        slotStart = AlarmTimeSlots.getSlotStart(slot);
                        continue slots;
                    }
                    return;
                }
            }
        }

        public void setCloudPurchased(boolean cloudPurchased) {
            this.cloudPurchased = cloudPurchased;
        }

        public void setHaveTfCard(boolean haveTfCard) {
            this.haveTfCard = haveTfCard;
        }

        /**
         * A locked cloud is one the camera has no running order for: the row then offers to buy it.
         */
        public void setCloudLocked(boolean cloudLocked) {
            this.cloudPurchased = !cloudLocked;
        }

        public void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
        }

        public void setStorageType(int storageType) {
            this.storageType = storageType;
        }
    }

    /**
     * A two-hour group under a device row: view type 10, level 1, with its time labels already
     * formatted.
     */
    public static class DayAlarmGroup extends ExpandableItem<AlarmFileItem> implements ListItem {
        boolean selectMode = false;
        String startTime;
        String endTime;

        public DayAlarmGroup(String startTime, String endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public int getItemType() {
            return 10;
        }

        @Override
        public int getLevel() {
            return 1;
        }

        public void uncheckAll() {
            List<AlarmFileItem> list = getChildren();
            if (list == null) {
                return;
            }
            for (AlarmFileItem fileItem : list) {
                fileItem.uncheck();
            }
        }

        public void enterSelectMode() {
            selectMode = true;
            List<AlarmFileItem> list = getChildren();
            if (list == null) {
                return;
            }
            for (AlarmFileItem fileItem : list) {
                fileItem.enterSelectMode();
            }
        }

        public void exitSelectMode() {
            selectMode = false;
            List<AlarmFileItem> list = getChildren();
            if (list == null) {
                return;
            }
            for (AlarmFileItem fileItem : list) {
                fileItem.exitSelectMode();
            }
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        /**
         * True if at least one file is checked; the group icon then shows checked.
         */
        public boolean hasChecked() {
            List<AlarmFileItem> list = getChildren();
            boolean checked = false;
            if (list == null) {
                return false;
            }
            for (AlarmFileItem fileItem : list) {
                if (fileItem.isSelected()) {
                    checked = true;
                    break;
                }
            }
            return checked;
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        public void checkAll() {
            List<AlarmFileItem> list = getChildren();
            if (list == null) {
                return;
            }
            for (AlarmFileItem fileItem : list) {
                fileItem.check();
            }
        }
    }

    /**
     * One alarm file row, view type 20; selection matters only in select mode, and leaving select
     * mode unchecks it.
     */
    public static class AlarmFileItem implements ListItem {
        boolean selectMode = false;
        boolean selected = false;
        XmIndexAlarmFile file;

        public AlarmFileItem(XmIndexAlarmFile file) {
            this.file = file;
        }

        @Override
        public int getItemType() {
            return 20;
        }

        public void uncheck() {
            selected = false;
        }

        public void enterSelectMode() {
            selectMode = true;
        }

        public void exitSelectMode() {
            selectMode = false;
            uncheck();
        }

        public XmIndexAlarmFile getFile() {
            return file;
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        public boolean isSelected() {
            return selected;
        }

        public void check() {
            selected = true;
        }

        public void toggle() {
            selected ^= true;
        }
    }

    /**
     * Renders the flattened list of device rows, groups and files by view type; collapse and
     * expand remove or insert child rows in the data list, so positions are looked up with
     * indexOfItem when used.
     */
    public static class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<ListItem, BaseViewHolder> {
        boolean isCurrentDay = false;
        AlarmItemListener listener;
        Calendar calendar;

        public ExpandableItemAdapter(List<ListItem> list, AlarmItemListener listener, Calendar calendar) {
            super(list);
            this.listener = listener;
            this.calendar = calendar;
            // Set when the adapter is built and again when a date is picked; the cloud tip in
            // renderDeviceEmpty uses this value.
            isCurrentDay = CalendarUtils.isSameDay(calendar, Calendar.getInstance());
        }

        /**
         * -1 for null, for empty data, or for an item not in the list.
         */
        final int indexOfItem(ListItem item) {
            if (item != null) {
                List<ListItem> data = mData;
                if (data != null && !data.isEmpty()) {
                    return mData.indexOf(item);
                }
            }
            return -1;
        }

        /**
         * Fills one file row: type label, start time, thumbnail, select state and storage icon. A
         * click toggles the file in select mode and redraws it and its group, whose icon shows
         * whether any file is checked; otherwise it plays the file.
         */
        private void renderAlarmFile(DeviceAlarmViewHolder holder, final AlarmFileItem fileItem) {
            XmIndexAlarmFile file = fileItem.getFile();
            try {
                // A description of -1 or any exception falls back to the normal-alarm label.
                int alarmTypeDescribe = XmIndexAlarmFile.getAlarmTypeDescribe(file.getAlarmTypeWithDb());
                if (alarmTypeDescribe == -1) {
                    holder.alarmType.setText(R.string.alarm_type_normal);
                } else {
                    holder.alarmType.setText(alarmTypeDescribe);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.alarmType.setText(R.string.alarm_type_normal);
            }
            long correctStartTime = file.getCorrectStartTime();
            holder.time.setText(TimeFormatter.format(correctStartTime));
            try {
                Activity currentActivity = AppContextHolder.getInstance().getCurrentActivity();
                Drawable placeholder = ContextCompat.getDrawable(currentActivity, R.drawable.alarm_default);
                placeholder.setColorFilter(ContextCompat.getColor(currentActivity, R.color.color_primary),
                        PorterDuff.Mode.SRC_IN);
                // Thumbnail in the image dir of the current user and camera, named by corrected
                // start ms plus .jpg, the path cacheAlarmThumbnails deletes; the placeholder shows
                // when the file is missing.
                String imagePath = PathBuilder.buildImageDir(XmSdkManager.getInstance().xmGetCurAccount().getmUserId(), file.getCameraId()) + File.separator
                        + correctStartTime + ".jpg";
                boolean exists = FileUtils.isFileExist(imagePath);
                Logger.info(BaseQuickAdapter.TAG, "FileUtils.isFileExist:" + exists);
                ImageLoader.with(mContext).load(new File(imagePath)).placeholder(placeholder).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileItem.isSelectMode()) {
                holder.icon.clearColorFilter();
                if (fileItem.isSelected()) {
                    holder.icon.setImageResource(R.drawable.checked);
                } else {
                    holder.icon.setImageResource(R.drawable.nocheck);
                }
            } else {
                holder.icon.setImageResource(R.drawable.human_motion_iron);
                holder.icon.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getCurrentActivity(),
                        R.color.color_primary_grey));
            }
            int indexType = fileItem.getFile().getIndexType();
            // Only index type 1 shows the cloud icon; the rest show the TF card icon.
            if (indexType == 0) {
                holder.storageType.setImageResource(R.drawable.sd_icon);
            } else if (indexType == 1) {
                holder.storageType.setImageResource(R.drawable.cloud_icon);
            } else if (indexType == 3) {
                holder.storageType.setImageResource(R.drawable.sd_icon);
            } else {
                holder.storageType.setImageResource(R.drawable.sd_icon);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fileItem.isSelectMode()) {
                        fileItem.toggle();
                        // Redrawing the parent group keeps its checked icon in step with the file.
                        notifyItemChanged(getParentPosition(fileItem));
                        notifyItemChanged(indexOfItem(fileItem));
                    } else {
                        listener.onPlayFile(fileItem);
                    }
                }
            });
        }

        /**
         * Row for type 3: refreshing shows the wait text, an online camera shows search failed
         * with a refresh button, an offline one hides the refresh button.
         */
        private void renderDeviceError(DeviceNoNewViewHolder holder, final DeviceAlarmItem item) {
            holder.refresh.setVisibility(View.VISIBLE);
            holder.restoreIcon.setVisibility(View.INVISIBLE);
            holder.restoreLocation.setVisibility(View.INVISIBLE);
            holder.deviceName.setText(item.getDevice().getDevInfo().getmName());
            if (item.isRefreshing()) {
                holder.info.setText(R.string.please_wait);
            } else if (item.getDevice().isOnline()) {
                holder.info.setText(R.string.search_alarm_fail);
            } else {
                holder.info.setText(R.string.equipment_offline);
                holder.refresh.setVisibility(View.INVISIBLE);
            }
            holder.refresh.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    listener.onRefreshDevice(item);
                }
            });
        }

        /**
         * Row for type 2: rounded thumbnail, name, refreshing label, arrow by expansion, storage
         * icon and text, alarm count and newest time. Tapping the top toggles expansion; refresh
         * and play go to the listener.
         */
        private void renderDeviceAlarms(DeviceNewViewHolder holder, final DeviceAlarmItem item) {
            if (item == null) {
                return;
            }
            Resources resources = AppContextHolder.getInstance().getCurrentActivity().getResources();
            MdXmDevice device = item.getDevice();
            try {
                Drawable placeholder = resources.getDrawable(R.drawable.camera_online_default);
                placeholder.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getCurrentActivity(), R.color.color_primary),
                        PorterDuff.Mode.SRC_IN);
                // The transform recycles the input after rounding, so only the rounded copy is
                // kept.
                ImageLoader.with(mContext).load(new File(device.getmImgPath())).placeholder(placeholder).transform(new BitmapTransformation() {
                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        Bitmap result = BitmapUtil.toRounded(bitmap);
                        bitmap.recycle();
                        return result;
                    }

                    @Override
                    public String key() {
                        return "";
                    }
                }).into(holder.cameraThumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.deviceName.setText(device.getDevInfo().getmName());
            boolean refreshing = item.isRefreshing();
            String empty = "";
            if (refreshing) {
                holder.refreshState.setText(R.string.refreshing);
            } else {
                holder.refreshState.setText("");
            }
            if (item.isExpanded()) {
                holder.arrow.setImageResource(R.drawable.alarm_down);
            } else {
                holder.arrow.setImageResource(R.drawable.alarm_next);
            }
            int storageType = item.getStorageType();
            holder.restoreIcon.setVisibility(View.VISIBLE);
            holder.restoreLocation.setVisibility(View.VISIBLE);
            // Storage 2 shows cloud, 3 shows TF card and cloud, and other values show TF card,
            // hidden when the row has no card.
            if (storageType == 2) {
                holder.restoreIcon.setImageResource(R.drawable.cloud_icon);
                holder.restoreLocation.setText(R.string.dev_record_storagelocation_cloud);
                new StringBuilder().append("storage cloud 1").append(item.getDevice().getDevInfo().getmUuid());
            } else if (storageType == 1) {
                Logger.info(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isHaveTfCard());
                if (item.isHaveTfCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreLocation.setVisibility(View.INVISIBLE);
                }
            } else if (storageType == 3) {
                holder.restoreIcon.setImageResource(R.drawable.mix_icon);
                holder.restoreLocation.setText(resources.getString(R.string.dev_record_storagelocation_tf) + "/"
                        + resources.getString(R.string.dev_record_storagelocation_cloud));
            } else if (storageType == 0) {
                Logger.info(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isHaveTfCard());
                if (item.isHaveTfCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreLocation.setVisibility(View.INVISIBLE);
                }
            } else {
                Logger.info(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isHaveTfCard());
                if (item.isHaveTfCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreLocation.setVisibility(View.INVISIBLE);
                }
            }
            // Each branch hides the delete button.
            if (storageType == 2) {
                holder.delete.setVisibility(View.GONE);
            } else if (storageType == 1) {
                holder.delete.setVisibility(View.GONE);
            } else if (storageType == 0) {
                holder.delete.setVisibility(View.GONE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            int alarmCount = item.getAlarmCount();
            holder.totalAlarm.setText("" + alarmCount);
            // Empty when no file was loaded or kept by the filter, since firstStartTime is then 0.
            String lastTime = item.getFirstStartTime() > 0L ? TimeFormatter.format(item.getFirstStartTime()) : empty;
            holder.lastAlarmTime.setText(lastTime);
            holder.layoutAbove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = indexOfItem(item);
                    if (item.isExpanded()) {
                        collapse(position);
                    } else {
                        expand(position);
                    }
                }
            });
            holder.refresh.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    listener.onRefreshDevice(item);
                }
            });
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPlayLatest(item);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEnterDeleteMode(item);
                }
            });
        }

        /**
         * Row for type 1. When not refreshing, an online camera shows the buy-cloud tip if cloud
         * is supported, storage is 0 or 1, the day is today and no TF card exists, otherwise no
         * alarm; offline hides refresh and storage. The buy button shows for an online camera that
         * supports cloud with cloudPurchased false.
         */
        private void renderDeviceEmpty(DeviceNoNewViewHolder holder, final DeviceAlarmItem item) {
            holder.refresh.setVisibility(View.VISIBLE);
            Resources resources = AppContextHolder.getInstance().getCurrentActivity().getResources();
            holder.deviceName.setText(item.getDevice().getDevInfo().getmName());
            int storageType = item.getStorageType();
            holder.restoreIcon.setVisibility(View.VISIBLE);
            holder.restoreLocation.setVisibility(View.VISIBLE);
            if (storageType == 2) {
                Logger.info(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isHaveTfCard());
                if (item.isHaveTfCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreLocation.setVisibility(View.INVISIBLE);
                }
            } else if (storageType == 1) {
                Logger.info(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isHaveTfCard());
                if (item.isHaveTfCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreLocation.setVisibility(View.INVISIBLE);
                }
            } else if (storageType == 3) {
                holder.restoreIcon.setImageResource(R.drawable.mix_icon);
                holder.restoreLocation.setText(resources.getString(R.string.dev_record_storagelocation_tf) + "/"
                        + resources.getString(R.string.dev_record_storagelocation_cloud));
            } else {
                Logger.info(BaseQuickAdapter.TAG, item.device.getDevInfo().getmCameraId() + ":" + item.isHaveTfCard());
                if (item.isHaveTfCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreLocation.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreLocation.setVisibility(View.INVISIBLE);
                }
            }
            if (item.isRefreshing()) {
                holder.info.setText(R.string.please_wait);
            } else {
                new StringBuilder().append("rendererNoNewAlarmView ").append(item.getDevice().getDevInfo().getmUuid())
                        .append(" isSupportCloud:").append(item.cloudSupported).append(", restoreLocation:").append(storageType)
                        .append(", isCurrentDay").append(isCurrentDay).append(", isHaveTFCard():").append(item.isHaveTfCard());
                if (item.getDevice().isOnline()) {
                    if (item.cloudSupported && (storageType == 1 || storageType == 0) && isCurrentDay && !item.isHaveTfCard()) {
                        holder.info.setText(R.string.tip_no_store_go_buy_cloud);
                    } else {
                        holder.info.setText(R.string.no_alarm);
                    }
                } else {
                    holder.info.setText(R.string.equipment_offline);
                    holder.refresh.setVisibility(View.INVISIBLE);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreLocation.setVisibility(View.INVISIBLE);
                }
            }
            if (item.cloudSupported && !item.isCloudPurchased() && item.getDevice().isOnline()) {
                holder.buyCloud.setVisibility(View.VISIBLE);
            } else {
                holder.buyCloud.setVisibility(View.GONE);
            }
            holder.buyCloud.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    listener.onBuyCloud(item);
                }
            });
            holder.refresh.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    listener.onRefreshDevice(item);
                }
            });
        }

        /**
         * Group row: times, file count, select icon and arrow. In select mode an icon click checks
         * all files when none is checked and unchecks them all otherwise; a click elsewhere
         * toggles expansion.
         */
        private void renderTimeGroup(DeviceTimeViewHolder holder, final DayAlarmGroup group) {
            if (group.isExpanded()) {
                holder.arrow.setImageResource(R.drawable.alarm_down);
            } else {
                holder.arrow.setImageResource(R.drawable.alarm_next);
            }
            holder.startTime.setText(group.getStartTime());
            holder.endTime.setText(group.getEndTime());
            // The count is the size of the children list, blank when the group has no list.
            holder.alarmCount.setText("" + (group.getChildren() != null ? (Object) Integer.valueOf(group.getChildren().size()) : ""));
            if (group.isSelectMode()) {
                holder.icon.clearColorFilter();
                if (group.hasChecked()) {
                    holder.icon.setImageResource(R.drawable.checked);
                } else {
                    holder.icon.setImageResource(R.drawable.nocheck);
                }
            } else {
                holder.icon.setImageResource(R.drawable.icon_time);
                holder.icon.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getCurrentActivity(),
                        R.color.color_primary_grey));
            }
            holder.iconLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (group.isSelectMode()) {
                        if (group.hasChecked()) {
                            group.uncheckAll();
                        } else {
                            group.checkAll();
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            holder.allLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    int position = indexOfItem(group);
                    if (group.isExpanded()) {
                        collapse(position);
                    } else {
                        expand(position);
                    }
                }
            });
        }

        /**
         * Maps view types to layouts: 1 and 3 share the no-new layout, 2 the device layout, 10 the
         * time group, 20 the file row; unknown types fall back to the library default.
         */
        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder;
            if (viewType != 1) {
                if (viewType != 2) {
                    if (viewType != 3) {
                        if (viewType != 10) {
                            if (viewType != 20) {
                                holder = null;
                            } else {
                                View view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.layout_item_alarm_content, parent, false);
                                holder = new DeviceAlarmViewHolder(view);
                            }
                        } else {
                            View view = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.layout_item_alarm_time, parent, false);
                            holder = new DeviceTimeViewHolder(view);
                        }
                    } else {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.layout_item_alarm_device_no_new, parent, false);
                        holder = new DeviceNoNewViewHolder(view);
                    }
                } else {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_item_alarm_device_new, parent, false);
                    holder = new DeviceNewViewHolder(view);
                }
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_alarm_device_no_new, parent, false);
                holder = new DeviceNoNewViewHolder(view);
            }
            return holder == null ? super.onCreateDefViewHolder(parent, viewType) : holder;
        }

        /**
         * Dispatches by view type to the render method for that type; the holder class made in
         * onCreateDefViewHolder matches each cast.
         */
        @Override
        protected void convert(BaseViewHolder helper, ListItem item) {
            StringBuilder builder = new StringBuilder().append("convert holder.getItemViewType:")
                    .append(helper.getItemViewType()).append(", ");
            String deviceDesc;
            if (item instanceof DeviceAlarmItem) {
                DeviceAlarmItem deviceItem = (DeviceAlarmItem) item;
                deviceDesc = deviceItem.getDevice().getDevInfo().getmUuid() + ", " + deviceItem.getDevice().getDevInfo().getmCameraId();
            } else {
                deviceDesc = "";
            }
            builder.append(deviceDesc);
            int itemViewType = helper.getItemViewType();
            if (itemViewType != 1) {
                if (itemViewType != 2) {
                    if (itemViewType != 3) {
                        if (itemViewType != 10) {
                            if (itemViewType == 20) {
                                renderAlarmFile((DeviceAlarmViewHolder) helper, (AlarmFileItem) item);
                            }
                        } else {
                            renderTimeGroup((DeviceTimeViewHolder) helper, (DayAlarmGroup) item);
                        }
                    } else {
                        renderDeviceError((DeviceNoNewViewHolder) helper, (DeviceAlarmItem) item);
                    }
                } else {
                    renderDeviceAlarms((DeviceNewViewHolder) helper, (DeviceAlarmItem) item);
                }
            } else {
                renderDeviceEmpty((DeviceNoNewViewHolder) helper, (DeviceAlarmItem) item);
            }
        }
    }

    /**
     * Views of a file row.
     */
    static class DeviceAlarmViewHolder extends BaseViewHolder {
        private LinearLayout itemLayout;
        private ImageView icon;
        private TextView alarmType;
        private ImageView storageType;
        private TextView time;
        private ImageView image;

        public DeviceAlarmViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.vItem);
            icon = view.findViewById(R.id.vIcon);
            alarmType = view.findViewById(R.id.vAlarmType);
            storageType = view.findViewById(R.id.vStorageType);
            time = view.findViewById(R.id.vTime);
            image = view.findViewById(R.id.vImg);
        }
    }

    /**
     * Views of a group row.
     */
    static class DeviceTimeViewHolder extends BaseViewHolder {
        private LinearLayout allLayout;
        private TextView startTime;
        private TextView endTime;
        private TextView alarmCount;
        private ImageView arrow;
        private ImageView icon;
        private LinearLayout iconLayout;

        public DeviceTimeViewHolder(View view) {
            super(view);
            allLayout = view.findViewById(R.id.vAll);
            startTime = view.findViewById(R.id.vStartTime);
            endTime = view.findViewById(R.id.vEndTime);
            alarmCount = view.findViewById(R.id.vAlarmCount);
            arrow = view.findViewById(R.id.vArrow);
            icon = view.findViewById(R.id.vIcon);
            iconLayout = view.findViewById(R.id.vIconLayout);
        }
    }

    /**
     * Views shared by the type 1 and type 3 device rows.
     */
    static class DeviceNoNewViewHolder extends BaseViewHolder {
        private LinearLayout allLayout;
        private TextView deviceName;
        private TextView restoreLocation;
        private ImageView refresh;
        private ImageView restoreIcon;
        private TextView info;
        private AppCompatTextView buyCloud;

        public DeviceNoNewViewHolder(View view) {
            super(view);
            allLayout = view.findViewById(R.id.vAll);
            deviceName = view.findViewById(R.id.vDeviceName);
            restoreLocation = view.findViewById(R.id.vRestoreLocation);
            refresh = view.findViewById(R.id.vRefresh);
            restoreIcon = view.findViewById(R.id.vRestoreIcon);
            info = view.findViewById(R.id.vInfo);
            buyCloud = view.findViewById(R.id.vBuyCloud);
        }
    }

    static class DeviceInfoViewHolder extends BaseViewHolder {
        protected DeviceInfoViewHolder() {
            super(null);
        }
    }

    /**
     * Views of a device row with alarms.
     */
    static class DeviceNewViewHolder extends BaseViewHolder {
        private LinearLayout allLayout;
        private TextView deviceName;
        private TextView restoreLocation;
        private TextView totalAlarm;
        private TextView lastAlarmTime;
        private ImageView refresh;
        private LinearLayout play;
        private ImageView restoreIcon;
        private LinearLayout layoutAbove;
        private ImageView arrow;
        private TextView refreshState;
        private ImageView cameraThumbnail;
        private ImageView delete;

        public DeviceNewViewHolder(View view) {
            super(view);
            allLayout = view.findViewById(R.id.vAll);
            deviceName = view.findViewById(R.id.vDeviceName);
            restoreLocation = view.findViewById(R.id.vRestoreLocation);
            totalAlarm = view.findViewById(R.id.vTotalAlarm);
            lastAlarmTime = view.findViewById(R.id.vLastAlarmTime);
            refresh = view.findViewById(R.id.vRefresh);
            play = view.findViewById(R.id.vPlay);
            restoreIcon = view.findViewById(R.id.vRestoreIcon);
            layoutAbove = view.findViewById(R.id.vLayoutAbove);
            arrow = view.findViewById(R.id.vArrow);
            refreshState = view.findViewById(R.id.vIsRefresh);
            cameraThumbnail = view.findViewById(R.id.vCameraThumbnail);
            delete = view.findViewById(R.id.vDelete);
        }
    }

    /**
     * Reload pass over devices that have a row: copies the device's online flag into the row's
     * device, posts a UI update, and starts a search with a fresh callback. reset makes the UI
     * update collapse and clear the row and set it to type 3 before marking it refreshing.
     */
    static class LoadDevicesTask implements Runnable {
        final FragmentAlarmV3 fragment;
        final boolean reset;
        LoadDevicesTask(FragmentAlarmV3 alarmFragment, boolean reset) {
            fragment = alarmFragment;
            this.reset = reset;
        }
        @Override
        public void run() {
            for (MdXmDevice device : fragment.devices) {
                int cameraId = device.getDevInfo().getmCameraId();
                // Devices without a row are skipped.
                FragmentAlarmV3.DeviceAlarmItem row = fragment.itemList == null ? null : fragment.itemList.findItem(cameraId);
                if (row == null) {
                    continue;
                }
                row.getDevice().setOnline(device.isOnline());
                FragmentAlarmV3.AlarmSearchCallback callback = fragment.new AlarmSearchCallback(cameraId,
                    (Calendar) fragment.calendar.clone());
                fragment.activity.runOnUiThread(new UpdateDeviceViewTask(this, cameraId));
                XmAccount xmAccount = y_2.z0().xmGetCurAccount();
                new IndexDownloader(fragment.activity,
                    xmAccount.getmUserId(),
                    xmAccount.getmUsername(),
                    device,
                    fragment.calendar,
                    callback).start();
            }
        }

        /**
         * UI-thread part of one device's reload; the row is looked up again by id since it may
         * have been removed.
         */
        static class UpdateDeviceViewTask implements Runnable {
            final int cameraId;
            final LoadDevicesTask loadTask;
            UpdateDeviceViewTask(LoadDevicesTask loadDevicesTask,
                                 int cameraId) {
                loadTask = loadDevicesTask;
                this.cameraId = cameraId;
            }
            @Override
            public void run() {
                FragmentAlarmV3.DeviceAlarmItem deviceItem = null;
                try {
                    deviceItem = loadTask.fragment.itemList.findItem(cameraId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (deviceItem == null) {
                    return;
                }
                if (loadTask.reset) {
                    loadTask.fragment.adapter.collapse(loadTask.fragment.adapter.indexOfItem(deviceItem), false, false);
                    deviceItem.clearChildren();
                    deviceItem.setAlarmType(3);
                }
                deviceItem.setRefreshing(true);
                loadTask.fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    static class RefreshTfCardTask implements Runnable {
        final FragmentAlarmV3 fragment;
        RefreshTfCardTask(FragmentAlarmV3 alarmFragment) {
            fragment = alarmFragment;
        }
        @Override
        public void run() {
            // Issues one asynchronous TF card query per item; each listener writes its result to its
            // camera's row, wherever the search results have sorted it meanwhile.
            for (int i = 0; i < fragment.itemList.list.size(); i++) {
                int cameraId = fragment.itemList.list.get(i).device.getDevInfo().getmCameraId();
                y_2.z0().xmGetInfoManager(cameraId)
                    .xmGetTFCard(new TfCardListener(this, cameraId, i));
            }
        }

        /**
         * Receives the TF card list for one camera. The index is the item's position when the query
         * started; the list may be re-sorted before this returns, so results go by camera id.
         */
        static class TfCardListener implements OnXmListener<List<XmTFCard>> {
            /**
             * Shared with its cloud-lock listeners, which look the row up by cameraId.
             */
            final int cameraId;
            final int index;
            final RefreshTfCardTask task;
            TfCardListener(RefreshTfCardTask refreshTfCardTask,
                           int cameraId, int index) {
                task = refreshTfCardTask;
                this.cameraId = cameraId;
                this.index = index;
            }
            @Override
            public void onSuc(List<XmTFCard> tfCardList) {
                // A null or empty list counts as no card; the cloud-lock query follows in both
                // cases.
                boolean isHaveTFCard = tfCardList != null && tfCardList.size() > 0;
                Logger.log("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onSuc:" + isHaveTFCard);
                task.fragment.itemList.findItem(cameraId).setHaveTfCard(isHaveTFCard);
                StoreStateChecker.queryCloudLocked(cameraId, new TfCardSwitchListener(this));
            }
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger.log("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onErr:" + xmErrInfo.errCode);
                task.fragment.itemList.findItem(cameraId).setHaveTfCard(false);
                StoreStateChecker.queryCloudLocked(cameraId, new CloudStateListener(this));
            }

            /**
             * Handles the cloud-lock query that follows a failed TF card lookup, and writes the result to the
             * listener's camera's row.
             */
            static class CloudStateListener implements OnXmListener<Boolean> {
                /**
                 * Writes the lock flag to the row, then redraws on the UI thread; an error leaves
                 * the row as it is.
                 */
                final TfCardListener tfCardListener;
                CloudStateListener(
                    TfCardListener tfCardListener) {
                    this.tfCardListener = tfCardListener;
                }
                @Override
                public void onSuc(Boolean value) {
                    TfCardListener listener = this.tfCardListener;
                    listener.task.fragment.itemList.findItem(listener.cameraId).setCloudLocked(value);
                    this.tfCardListener.task.fragment.activity.runOnUiThread(
                        new NotifyAdapterTask(this));
                }
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                }

                static class NotifyAdapterTask implements Runnable {
                    final CloudStateListener cloudStateListener;
                    NotifyAdapterTask(
                        CloudStateListener cloudStateListener) {
                        this.cloudStateListener = cloudStateListener;
                    }
                    @Override
                    public void run() {
                        cloudStateListener.tfCardListener.task.fragment.adapter.notifyDataSetChanged();
                    }
                }
            }

            /**
             * Cloud-lock listener used after a successful TF card lookup; it writes the flag to the row of
             * the listener's camera.
             */
            static class TfCardSwitchListener implements OnXmListener<Boolean> {
                /**
                 * Same as CloudStateListener, after a successful TF card lookup.
                 */
                final TfCardListener tfCardListener;
                TfCardSwitchListener(
                    TfCardListener tfCardListener) {
                    this.tfCardListener = tfCardListener;
                }
                @Override
                public void onSuc(Boolean aBoolean) {
                    tfCardListener.task.fragment.itemList.findItem(tfCardListener.cameraId).setCloudLocked(aBoolean);
                    tfCardListener.task.fragment.activity.runOnUiThread(
                        new NotifyAdapterTaskAfterSwitch(this));
                }
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                }

                static class NotifyAdapterTaskAfterSwitch implements Runnable {
                    final TfCardSwitchListener switchListener;
                    NotifyAdapterTaskAfterSwitch(
                        TfCardSwitchListener switchListener) {
                        this.switchListener = switchListener;
                    }
                    @Override
                    public void run() {
                        switchListener.tfCardListener.task.fragment.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Scans devices in order and, at the first online one whose store state is 105 while reminders
     * are on, shows the cloud dialog on the UI thread and returns; devices after it are not
     * checked.
     */
    static class CheckCloudTask implements Runnable {
        final FragmentAlarmV3 fragment;
        CheckCloudTask(FragmentAlarmV3 alarmFragment) {
            fragment = alarmFragment;
        }
        @Override
        public void run() {
            for (int index = 0; index < fragment.devices.size(); index++) {
                MdXmDevice device = (MdXmDevice) fragment.devices.get(index);
                // debug messages are built but not logged
                new StringBuilder().append("checkTFCardAndCloud: devOnline=").append(device.isOnline());
                if (device.isOnline()) {
                    XmDevice xmDevice = device.getDevInfo();
                    int cameraId = xmDevice.getmCameraId();
                    int cloudState = StoreStateChecker.getState(cameraId);
                    new StringBuilder().append("checkTFCardAndCloud checkIsTFCloudEnable i: ").append(index)
                        .append(", uuid: ").append(xmDevice.getmUuid())
                        .append(", mCameraId: ").append(cameraId)
                        .append(", state: ").append(cloudState)
                        .append(", isRemind: ").append(CloudRemindPrefs.isNoRemind(fragment.activity));
                    new StringBuilder().append("checkTFCardAndCloud checkIsTFCloudEnable i: ").append(index)
                        .append(", uuid: ").append(xmDevice.getmUuid())
                        .append(", mCameraId: ").append(cameraId)
                        .append(", state: ").append(cloudState)
                        .append(", isRemind: ").append(CloudRemindPrefs.isNoRemind(fragment.activity));
                    if (cloudState == 105 && !CloudRemindPrefs.isNoRemind(fragment.activity)) {
                        if (!(fragment.activity == null || fragment.activity.isFinishing())) {
                            fragment.activity.runOnUiThread(
                                new ShowCloudDialogTask(this, xmDevice, cameraId));
                        }
                        return;
                    }
                }
            }
        }

        /**
         * Shows the cloud prompt unless one is already showing; it cannot be dismissed by back, OK
         * runs the firmware check for this camera, and the cancel button turns the reminder off
         * for good.
         */
        static class ShowCloudDialogTask implements Runnable {
            final CheckCloudTask checkTask;
            final XmDevice device;
            final int cameraId;
            ShowCloudDialogTask(CheckCloudTask checkCloudTask,
                                XmDevice device, int i) {
                checkTask = checkCloudTask;
                this.device = device;
                cameraId = i;
            }
            @Override
            public void run() {
                // A new dialog replaces pwInfoDialog2 only when none is showing, so repeated
                // checks do not stack dialogs.
                if (checkTask.fragment.pwInfoDialog2 == null || !checkTask.fragment.pwInfoDialog2.isShowing()) {
                    checkTask.fragment.pwInfoDialog2 = new PwInfoDialog(checkTask.fragment.activity);
                    checkTask.fragment.pwInfoDialog2.setContent(String.format(Locale.getDefault(),
                    	checkTask.fragment.activity.getString(R.string.str_cant_record_buy_cloud), device.getmName()));
                    checkTask.fragment.pwInfoDialog2.setCancelText(R.string.not_remind_again,
                        new NeverRemindListener(this));
                    checkTask.fragment.pwInfoDialog2.setOkText(R.string.confirm,
                        new ConfirmDialogListener(this));
                    checkTask.fragment.pwInfoDialog2.setCancelable(false);
                    checkTask.fragment.pwInfoDialog2.show();
                }
            }

            static class ConfirmDialogListener implements ConfirmListener {
                final ShowCloudDialogTask dialogTask;
                ConfirmDialogListener(ShowCloudDialogTask showCloudDialogTask) {
                    dialogTask = showCloudDialogTask;
                }
                @Override
                public void onConfirm() {
                    dialogTask.checkTask.fragment.checkCameraVersion(dialogTask.cameraId);
                }
            }

            static class NeverRemindListener implements DialogCancelListener {
                final ShowCloudDialogTask dialogTask;
                NeverRemindListener(ShowCloudDialogTask showCloudDialogTask) {
                    dialogTask = showCloudDialogTask;
                }
                @Override
                public void onCancel() {
                    CloudRemindPrefs.setNoRemind(
                        dialogTask.checkTask.fragment.activity, true);
                }
            }
        }
    }

    /**
     * Upload result for one camera. Success moves on; an error retries after 1000 ms while
     * cloudRetryCount is below 2, else the camera is skipped. E.g. three failures: retries at
     * counts 0 and 1, then nextIndexStep.
     */
    static class CloudOpListener implements OnXmSimpleListener {
        final FragmentAlarmV3 fragment;
    	final XmCloudCredentialInfo credentialInfo;
    	final String accountName;
    	final String accountId;
    	final String deviceUuid;
        final Time startTime;
        final Time endTime;
        final int cameraId;
    	CloudOpListener(FragmentAlarmV3 fragment, XmCloudCredentialInfo info,
                        String accountName, String accountId, String deviceUuid,
                        Time startTime, Time endTime,
                        int cameraId) {
    		this.fragment = fragment;
    		this.credentialInfo = info;
    		this.accountName = accountName;
    		this.accountId = accountId;
    		this.deviceUuid = deviceUuid;
    		this.startTime = startTime;
    		this.endTime = endTime;
    		this.cameraId = cameraId;
        }
    	@Override
    	public void onErr(XmErrInfo xmErrInfo) {
            if (fragment.cloudRetryCount < 2) {
    			if (xmErrInfo.errCode == 6L || xmErrInfo.errCode == 7L) {
    				// error codes 6 and 7: refresh before retrying
                    LoginCountryUtil.refresh(fragment.activity,
                        fragment.xmSystem.xmGetUserLoginCountry());
    			}
                fragment.cloudRetryCount++;
                // The retry uploads again with the value LoginCountryUtil.get returns for the
                // login country as the encoded name.
                fragment.uiHandler.postDelayed(new RetryCloudTask(this), 1000);
    		} else {
                fragment.nextIndexStep();
    		}
    	}
    	@Override
    	public void onSuc() {
            fragment.nextIndexStep();
    	}

        static class RetryCloudTask implements Runnable {
        	final CloudOpListener listener;
        	RetryCloudTask(CloudOpListener cloudOpListener) {
        		listener = cloudOpListener;
            }
        	@Override
        	public void run() {
        		FragmentAlarmV3 fragment = listener.fragment;
        		fragment.uploadCloudIndex(listener.credentialInfo, listener.accountName,
                    listener.accountId, listener.deviceUuid, listener.startTime,
        				listener.endTime, listener.cameraId,
                        LoginCountryUtil.get(fragment.activity,
                            fragment.xmSystem.xmGetUserLoginCountry()));
        	}
        }
    }

    /**
     * Credential result for one camera: success resets the upload retry count and uploads with an
     * empty encoded name; errors retry after 1000 ms while credentialRetryCount is below 2, then
     * skip to the next camera.
     */
    static class CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {
    	final String accountId;
    	final String accountName;
    	final int cameraId;
    	final String deviceUuid;
    	final Time endTime;
    	final Time pivotTime;
    	final Time startTime;
        final FragmentAlarmV3 fragment;
        CloudCredentialListener(FragmentAlarmV3 alarmFragment, String accountName,
                                String accountId, String deviceUuid,
                                Time startTime, Time endTime,
                                Time time, int cameraId) {
    		this.fragment = alarmFragment;
    		this.accountName = accountName;
    		this.accountId = accountId;
    		this.deviceUuid = deviceUuid;
    		this.startTime = startTime;
    		this.endTime = endTime;
    		this.pivotTime = time;
    		this.cameraId = cameraId;
        }
    	@Override
    	public void onSuc(XmCloudCredentialInfo credentialInfo) {
            fragment.cloudRetryCount = 0;
            fragment.uploadCloudIndex(credentialInfo, accountName, accountId, deviceUuid, startTime,
                endTime, cameraId, "");
    	}
    	@Override
    	public void onErr(XmErrInfo xmErrInfo) {
            if (fragment.credentialRetryCount < 2) {
    			fragment.credentialRetryCount++;
                fragment.uiHandler.postDelayed(new RetryCredentialTask(this), 1000);
    		} else {
                fragment.nextIndexStep();
    		}
    	}

        /**
         * Delayed retry of the credential request with the values the listener holds.
         */
        static class RetryCredentialTask implements Runnable {
            final CloudCredentialListener listener;
            RetryCredentialTask(CloudCredentialListener credentialListener) {
                listener = credentialListener;
            }
            @Override
            public void run() {
                listener.fragment.requestCloudCredential(listener.accountName, listener.accountId,
                    listener.deviceUuid, listener.startTime, listener.endTime, listener.pivotTime,
                    listener.cameraId);
            }
        }
    }

    /**
     * Recording search around a database alarm. Both results are posted to uiHandler: an empty
     * list offers live view through showPlayChoice, otherwise the file plays; a failure shows the
     * search-failed message. Each path hides the loading indicator.
     */
    static class SearchResultListener implements OnXmListener<List<XmRemoteFile>> {
    	final XmIndexAlarmFile alarmFile;
    	final FragmentAlarmV3 fragment;
    	SearchResultListener(FragmentAlarmV3 alarmFragment,
                             XmIndexAlarmFile xmIndexAlarmFile) {
    		fragment = alarmFragment;
    		alarmFile = xmIndexAlarmFile;
        }
    	@Override
    	public void onSuc(List<XmRemoteFile> xmRemoteFileList) {
            fragment.uiHandler.post(new SearchDoneTask(this,
                xmRemoteFileList));
    	}
    	@Override
    	public void onErr(XmErrInfo xmErrInfo) {
            fragment.uiHandler.post(new SearchFailTask(this));
    	}

        static class SearchDoneTask implements Runnable {
        	final List searchResultList;
        	final SearchResultListener listener;
        	SearchDoneTask(SearchResultListener searchListener,
                           List resultList) {
        		listener = searchListener;
        		searchResultList = resultList;
            }
        	@Override
        	public void run() {
                listener.fragment.activity.hideLoading();
        		if (searchResultList.size() == 0) {
                    listener.fragment.showPlayChoice(listener.alarmFile.getCameraId());
        		} else {
                    listener.fragment.playAlarmFile(listener.alarmFile);
        		}
        	}
        }

        static class SearchFailTask implements Runnable {
        	final SearchResultListener listener;
        	SearchFailTask(SearchResultListener searchListener) {
        		listener = searchListener;
            }
        	@Override
        	public void run() {
        		listener.fragment.activity.hideLoading();
        		BindLogger.show(
                    listener.fragment.activity, R.string.record_searching_fail);
        	}
        }
    }
}
