/*
 * Binds the device list: a multi-type RecyclerView adapter that builds one of four holder classes
 * from the view type and fills each row from a DeviceListItem or an AdItem. For camera rows it
 * reloads the device from DeviceCache by uuid and queries XmSdkManager for features, permissions,
 * server and firmware version. From those answers it sets visibility, text, images and click
 * handlers, and every click goes to the DeviceActionListener passed in. CloudClickListener and
 * CloudOrderListener in this package handle the cloud icon, reading this adapter's listener and
 * renewRequestedIds. replaceItems swaps in a new list, re-inserts ad items at their stored
 * positions and redraws.
 */
package com.pelrelio.activity.main.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.DeviceCache;
import com.pelrelio.widget.img.RoundImgView;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFeatureAction;
import com.xmcamera.core.model.XmPermissonAction;
import com.xmcamera.core.model.XmVersionFeature;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.OnXmListener;

import imageloader.ImageLoader;
import imageloader.ImageProcessor;

import com.pelrelio.myutil.BitmapUtil;
import hb.StringUtils;

import paths.CameraPaths;
import network.NetworkChecks;
import logging.Logger;
import clicks.ClickListener;
import clicks.SafeClickListener;
import expandable.ListItem;
import devicelist.AdItem;
import devicelist.DeviceActionListener;
import devicelist.DeviceListItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each ListItem's type becomes the row's view type, which both onCreateDefViewHolder and convert
 * switch on, so a new type needs a case in both.
 */
public class AdapterDeviceList extends BaseMultiItemQuickAdapter<ListItem, BaseViewHolder> {

    /**
     * Used for resources, strings, the image loader and the thumbnail views created on each bind;
     * it comes from the constructor, not from the parent view.
     */
    Context context;
    /**
     * Fixed at construction. When true, camera rows hide share, alarm and cloud, hide the LED row
     * while offline, and keep the setting action on offline cameras instead of reset.
     */
    boolean compactMode = false;
    /**
     * Receives every row action. Each click handler in this adapter checks it for null at click
     * time, and CloudClickListener reads it directly through the adapter.
     */
    DeviceActionListener listener;
    /**
     * Camera ids for which the first cloud renew ("R") call has already gone out.
     * CloudClickListener adds to it and nothing in this adapter removes ids, so every later click
     * on the same camera is reported as a repeat for as long as the adapter lives.
     */
    Set<Integer> renewRequestedIds = new HashSet<>();

    /**
     * data must not be null, since its size is logged before anything else runs; it is handed to
     * the base adapter as the initial list.
     */
    public AdapterDeviceList(Context context, boolean isCompactMode, @NonNull List<ListItem> data, DeviceActionListener deviceActionListener) {
        super(data);
        Logger.debug("[AdapterDeviceList]AdapterDeviceList data.size(): " + data.size());
        this.context = context;
        compactMode = isCompactMode;
        listener = deviceActionListener;
    }

    /**
     * View type -1 gets the ap_content layout, 0 the camera layout with LED controls, 10 to 12
     * share the iot layout, and 20 the native ad layout. Any other type gets no holder here and
     * falls back to the base adapter's default. These cases must match the ones in convert, which
     * casts the holder to the same class.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        Logger.debug("[AdapterDeviceList]onCreateDefViewHolder type=" + viewType);
        BaseViewHolder holder = null;
        switch (viewType) {
            case -1:
                holder = new ViewHolderApContent(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_device_ap_content, parent, false));
                break;
            case 0:
                holder = new ViewHolderIpc(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_device_with_led, parent, false));
                break;
            case 10:
            case 11:
            case 12:
                holder = new ViewHolderIot(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_device_iot, parent, false));
                break;
            case 20:
                holder = new ViewHolderAd(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_native_ad, parent, false));
                break;
        }
        if (holder != null) {
            return holder;
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    /**
     * Dispatches on the holder's view type and casts the item to DeviceListItem or AdItem, so an
     * item whose class does not fit its type throws ClassCastException. A view type with no case
     * binds nothing.
     */
    @Override
    protected void convert(BaseViewHolder helper, ListItem item) {
        Logger.debug("[AdapterDeviceList]convert type=[" + item.getItemType() + "], position=[" + helper.getAdapterPosition() + "]");
        switch (helper.getItemViewType()) {
            case -1:
                renderApContent((ViewHolderApContent) helper, (DeviceListItem) item);
                break;
            case 0:
                renderIpcItem((ViewHolderIpc) helper, (DeviceListItem) item);
                break;
            case 10:
            case 11:
            case 12:
                renderIotItem((ViewHolderIot) helper, (DeviceListItem) item);
                break;
            case 20:
                renderAdItem((ViewHolderAd) helper, (AdItem) item);
                break;
        }
    }

    /**
     * Binds only the help link; the item itself is not read.
     */
    private void renderApContent(ViewHolderApContent holder, DeviceListItem item) {
        Paint paint = holder.helpView.getPaint();
        // setFlags replaces the whole flag set with just the underline flag, so anti-aliasing has
        // to be turned back on after it, as the next line does.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
        // Each bind sets a new handler on the recycled view, replacing the one from its previous
        // row.
        holder.helpView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                listener.onApHelpClick();
            }
        });
    }

    /**
     * Fills a lamp or socket row: name and share source, online state, other-server marker, icon
     * and three click handlers. It uses item.device as given, with no lookup in DeviceCache.
     */
    private void renderIotItem(ViewHolderIot holder, DeviceListItem item) {
        Resources resources = context.getResources();
        MdXmDevice device = item.device;
        final int cameraId = device.getDevInfo().getmCameraId();
        // For owner type 1 the name is split at the first '@': "lamp@owner" shows "lamp" and, in
        // fromUser, share_from followed by formatUserName("owner"). A name with no '@', or whose
        // first '@' is at index 0, leaves index at 0 and is shown whole.
        if (device.getDevInfo().getmOwnerType() == 1) {
            String userName = device.getDevInfo().getmName();
            int index = 0;
            for (int i = 0; i < userName.length(); i++) {
                if (userName.charAt(i) == '@') {
                    index = i;
                    break;
                }
            }
            if (index != 0) {
                holder.devName.setText(userName.substring(0, index));
                holder.fromUser.setVisibility(View.VISIBLE);
                holder.fromUser.setText(context.getString(R.string.share_from) + StringUtils.formatUserName(userName.substring(index + 1, userName.length())));
            } else {
                holder.devName.setText(userName);
                holder.fromUser.setVisibility(View.GONE);
            }
        } else {
            holder.devName.setText(device.getDevInfo().getmName());
            holder.fromUser.setVisibility(View.GONE);
        }

        // Both branches set every view they touch, so a recycled holder keeps no state from its
        // previous row. The delete-offline button appears only while offline.
        if (device.isOnline()) {
            holder.deleteOfflineLayout.setVisibility(View.GONE);
            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIot online 1: ");
            holder.onlineText.setText(R.string.online);
            holder.onlineText.setTextColor(resources.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_online);
        } else {
            holder.deleteOfflineLayout.setVisibility(View.VISIBLE);
            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIot offline 1: ");
            holder.onlineText.setText(R.string.offline);
            holder.onlineText.setTextColor(resources.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_offline);
        }


        Logger.debug("[AdapterDeviceList]xmCheckDevIsCommonServer: 1");
        // True only when the device has the 4G feature and the phone reports no network
        // connection.
        boolean clound4G = XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId) && !NetworkChecks.isNetworkConnected(context);
        // The other-server marker needs both a non-common server and the 4G case above. It then
        // forces the status text and image to offline even when isOnline() was true, overriding
        // the lines above.
        if (!XmSdkManager.getInstance().xmCheckDevIsCommonServer(device.getDevInfo().getmCameraId()) && clound4G) {
            Logger.log(String.format("renderItemIot ivAnotherServer VISIBLE: %s, %s", device.getDevInfo().getmUuid(), device.getDevInfo().getmServerCode()));
            holder.anotherServerIcon.setVisibility(View.VISIBLE);
            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIot offline 2: ");
            holder.onlineText.setText(R.string.offline);
            holder.onlineText.setTextColor(resources.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_offline);
        } else {
            Logger.log(String.format("renderItemIot ivAnotherServer GONE: %s, %s", device.getDevInfo().getmUuid(), device.getDevInfo().getmServerCode()));
            holder.anotherServerIcon.setVisibility(View.GONE);
        }

        // Sets the lamp image first so that iot types other than 1 and 3 still replace an icon
        // left from a recycled row; type 3 sets the same image again and type 1 switches to the
        // socket.
        holder.deviceIcon.setImageResource(R.drawable.pw_smart_lamp);
        if (device.getDevInfo().getmIotType() == 3) {
            holder.deviceIcon.setImageResource(R.drawable.pw_smart_lamp);
        } else if (device.getDevInfo().getmIotType() == 1){
            holder.deviceIcon.setImageResource(R.drawable.pw_smart_socket);
        }


        // Handlers are created on each bind and capture this row's cameraId and device, replacing
        // those from the row the holder showed before.
        holder.deleteOfflineLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteDevice(cameraId);
                }
            }
        }));
        holder.devPlay.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // IoT rows pass item.device here, while camera rows pass the DeviceCache
                    // instance.
                    listener.onPlayDevice(device);
                }
            }
        }));
        holder.anotherServerIcon.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAnotherServerClick(holder.anotherServerIcon);
                }
            }
        }));
    }


    /**
     * Binds a camera row. The device is looked up again in DeviceCache by uuid, and that cached
     * instance, not item.device, drives the rest. Any null along the way returns early, leaving
     * the holder's views as they were; a missing account returns just after the cloudPrompt tag is
     * set. The steps then run in order: layouts by share state, online block, other-server
     * override, alarm, cloud icon and marker, compact-mode hiding, LED, value-add, then click
     * handlers.
     */
    private void renderIpcItem(ViewHolderIpc holder, DeviceListItem item) {
        Logger.debug("[AdapterDeviceList]renderItemIpc() called.");
        Resources resources = context.getResources();

        MdXmDevice device = item.device;
        if (device == null) {
            return;
        }
        XmDevice xmDevice = device.getDevInfo();
        if (xmDevice == null) {
            return;
        }
        String uuid = xmDevice.getmUuid();

        // A device missing from the cache is not shown at all, and later writes such as
        // setOnline(false) go to the cached object, which other users of DeviceCache also see.
        device = DeviceCache.findByUuid(uuid);
        if (device == null) {
            return;
        }
        xmDevice = device.getDevInfo();
        if (xmDevice == null) {
            return;
        }

        // cameraId and isShare are final so the click handlers and the asynchronous order callback
        // below can capture them.
        final int cameraId = xmDevice.getmCameraId();
        final boolean isShare = xmDevice.isShared();
        // The tag lets the order lookup further down check, when its reply arrives, that this
        // holder still shows the same camera.
        holder.cloudPrompt.setTag(cameraId);

        final MdXmDevice cached = device;
        Logger.info("renderItemIpc cameraId: " + cameraId + ", uuid: " + xmDevice.getmUuid() + ", name:" + xmDevice.getmName() + ", online:" + cached.isOnline() + ",share:" + isShare);

        XmAccount xmAccount = XmSdkManager.getInstance().xmGetCurAccount();
        if (xmAccount == null) {
            Logger.debug("[AdapterDeviceList]renderItemIpc error account is null");
            return;
        }

        // accountId picks the per-account camera directory in which the image of a device type 2
        // camera is looked up.
        String accountId = xmAccount.getmUsername();

        Logger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 12");
        // The panorama entry is visible only when Feature_360union is present and
        // FEATURE_Zoom_Camera is not.
        boolean unionFeature = XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_360union, cameraId);
        if (!unionFeature) {
            holder.panoramaLayout.setVisibility(View.GONE);
        } else {
            Logger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 13");
            boolean zoomCamera = XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, cameraId);
            if (zoomCamera) {
                holder.panoramaLayout.setVisibility(View.GONE);
            } else {
                holder.panoramaLayout.setVisibility(View.VISIBLE);
            }
        }

        // Read once here and later passed to xmIsValidVersionFeature when deciding the cloud icon.
        String version = XmSdkManager.getInstance().xmGetInfoManager(cameraId).xmGetLocalCameraVersion();
        Logger.debug("[AdapterDeviceList]renderItemIpc compareFirmwareVersion localVersion: " + version);

        // Hidden on every bind; its click handler below is still attached.
        holder.schedulersLayout.setVisibility(View.GONE);

        // onlineTag is the bind-time online state used by every later decision. It starts from the
        // cached flag and only the 4G check below can set it to false.
        boolean onlineTag = cached.isOnline();
        Logger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 14");
        // For an owned 4G camera the 4G entry is shown, and if item.is4GEnable(context) is false
        // the cached device is marked offline. That also changes what cached.isOnline() returns
        // later in the setting and cloud click handlers. Shared 4G cameras and non-4G cameras hide
        // the entry and keep their online flag.
        if (XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
            if (!isShare) {
                holder.layout4G.setVisibility(View.VISIBLE);
                if (!item.is4GEnable(context)){
                    Logger.debug("[AdapterDeviceList]renderItemIpc setOnline(): 8");
                    cached.setOnline(false);
                    onlineTag = false;
                }
            } else {
                holder.layout4G.setVisibility(View.GONE);
            }
        } else {
            holder.layout4G.setVisibility(View.GONE);
        }

        // Shared rows show only delete; owned rows show share and setting, plus alarm unless owner
        // type is 2. The '@' split works as in renderIotItem, and an '@' at index 0 counts as
        // none.
        if (isShare) {
            holder.alarmLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.settingLayout.setVisibility(View.GONE);

            String userName = cached.getDevInfo().getmName();
            int index = 0;
            for (int i = 0; i < userName.length(); i++) {
                if (userName.charAt(i) == '@') {
                    index = i;
                    break;
                }
            }
            if (index != 0) {
                holder.devName.setText(userName.substring(0, index));
                holder.fromUser.setVisibility(View.VISIBLE);
                holder.fromUser.setText(context.getString(R.string.share_from) + StringUtils.formatUserName(userName.substring(index + 1, userName.length())));
            } else {
                holder.devName.setText(userName);
                holder.fromUser.setVisibility(View.GONE);
            }
        }else{
            holder.devName.setText(cached.getDevInfo().getmName());
            holder.fromUser.setVisibility(View.GONE);
            if (cached.getDevInfo().getmOwnerType() != 2){
                holder.alarmLayout.setVisibility(View.VISIBLE);
            }else{
                holder.alarmLayout.setVisibility(View.GONE);
            }
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);
            holder.settingLayout.setVisibility(View.VISIBLE);
        }


        Logger.tagged("isOnline", "renderItemIpc_isOnline: " + onlineTag);
        // Online: the setting entry shows app_setting. The thumbnail frame is emptied and refilled
        // with a new view on every bind, so a recycled holder never keeps the previous camera's
        // image.
        if (onlineTag) {
            holder.deleteOfflineLayout.setVisibility(View.GONE);
            holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
            holder.settingIcon.setColorFilter(resources.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
            holder.settingText.setText(R.string.app_setting);

            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc online 3: ");
            holder.onlineText.setText(R.string.online);
            holder.onlineText.setTextColor(resources.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_online);
            // An empty or null image path shows the tinted online default image; otherwise the
            // file is loaded into a new RoundImgView.
            if (TextUtils.isEmpty(cached.getmImgPath())) {
                holder.thumbnailFrame.removeAllViews();
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.camera_online_default);
                imageView.setColorFilter(resources.getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
                holder.thumbnailFrame.addView(imageView);
            } else {
                File file = new File(cached.getmImgPath());
                holder.thumbnailFrame.removeAllViews();
                RoundImgView imageView = new RoundImgView(context);
                ImageLoader.with(context).loadFile(file).into(imageView);
                holder.thumbnailFrame.addView(imageView);
            }


            // For device type 2 the image path is the account's camera directory plus the camera
            // id and ".jpg", so camera 42 gives <dir>/42.jpg. When that file exists it is shown at
            // 0.3 alpha and the status text turns secondary white. Otherwise, and for every other
            // type, a white color resource is loaded instead.
            if (cached.getDevInfo().getmDevType() == 2) {
                final String path = CameraPaths.getCameraDir(accountId, cached.getDevInfo().getmCameraId());
                File singleFile = new File(path + File.separator + cached.getDevInfo().getmCameraId() + ".jpg");
                if (singleFile.exists()) {
                    holder.onlineText.setTextColor(resources.getColor(R.color.color_secondary_white));
                    ImageLoader.with(context).loadFile(singleFile).error(R.color.color_white).centerCrop().into(holder.shakeGuideThumbnail);
                    holder.shakeGuideThumbnail.setAlpha(0.3f);
                } else {
                    ImageLoader.with(context).loadResource(R.color.color_white).error(R.color.color_white).centerCrop().into(holder.shakeGuideThumbnail);
                }
            } else {
                ImageLoader.with(context).loadResource(R.color.color_white).error(R.color.color_white).centerCrop().into(holder.shakeGuideThumbnail);
            }
        } else {
            // Offline: the delete-offline button is offered for owned cameras only.
            if (isShare){
                holder.deleteOfflineLayout.setVisibility(View.GONE);
            }else{
                holder.deleteOfflineLayout.setVisibility(View.VISIBLE);
            }
            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc offline 5: ");
            
            holder.onlineText.setText(R.string.offline);
            holder.onlineText.setTextColor(resources.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_offline);

            // Compact mode and low-power cameras keep the setting action; other offline cameras
            // offer reset instead. The settingLayout click handler below makes the same choice, so
            // the two must stay in step.
            if (compactMode) {
                holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
                holder.settingIcon.setColorFilter(resources.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                holder.settingText.setText(R.string.app_setting);
            } else if (cached.getDevInfo().isLowPowerDevice()) {
                holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
                holder.settingIcon.setColorFilter(resources.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                holder.settingText.setText(R.string.app_setting);
            } else {
                holder.settingIcon.setImageResource(R.drawable.add_reset);
                holder.settingIcon.setColorFilter(resources.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                holder.settingText.setText(R.string.str_reset_camera);
            }

            if (TextUtils.isEmpty(cached.getmImgPath())) {
                holder.thumbnailFrame.removeAllViews();
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.camera_offline_default);
                holder.thumbnailFrame.addView(imageView);
            } else {
                File file = new File(cached.getmImgPath());
                holder.thumbnailFrame.removeAllViews();
                RoundImgView imageView = new RoundImgView(context);
                // Offline file thumbnails get the offline default image as placeholder.
                ImageLoader.with(context).loadFile(file).placeholder(resources.getDrawable(R.drawable.camera_offline_default)).into(imageView);
                holder.thumbnailFrame.addView(imageView);
            }


            if (cached.getDevInfo().getmDevType() == 2) {
                final String path = CameraPaths.getCameraDir(accountId, cached.getDevInfo().getmCameraId());
                String imagePath = path + File.separator + cached.getDevInfo().getmCameraId() + ".jpg";
                File singleFile = new File(imagePath);

                if (singleFile.exists()) {
                    holder.onlineText.setTextColor(resources.getColor(R.color.color_secondary_white));
                    // Offline type 2 images go through imageProcessor, so FileBitmapLoader decodes
                    // and transforms the file. The adapter field holds the strong reference behind
                    // this WeakReference.
                    ImageLoader.with(context).loadProcessed(new WeakReference<>(imageProcessor), imagePath, imagePath)
                            .error(R.color.color_white).centerCrop().into(holder.shakeGuideThumbnail);
                    holder.shakeGuideThumbnail.setAlpha(0.3f);
                } else {
                    ImageLoader.with(context).loadResource(R.color.color_white).error(R.color.color_white).centerCrop().into(holder.shakeGuideThumbnail);
                }
            } else {
                ImageLoader.with(context).loadResource(R.color.color_white).error(R.color.color_white).centerCrop().into(holder.shakeGuideThumbnail);
            }
        }

        // Both are hidden on every bind.
        holder.countdown.setVisibility(View.GONE);
        holder.timeRemainder.setVisibility(View.GONE);

        //其他服务器应该显示离线状态
        Logger.debug("[AdapterDeviceList]onToDevSetting xmCheckDevIsCommonServer: 4");
        // A camera outside the common server shows the other-server marker and the offline status
        // text and image, even when online. onlineTag is not changed here, so the cloud, LED and
        // value-add steps below still follow the earlier online state.
        if (XmSdkManager.getInstance().xmCheckDevIsCommonServer(cached.getDevInfo().getmCameraId())) {
            Logger.log(String.format("renderItemIpc ivAnotherServer GONE: %s, %s", cached.getDevInfo().getmUuid(), cached.getDevInfo().getmServerCode()));
            holder.anotherServerIcon.setVisibility(View.GONE);
        } else {
            Logger.log(String.format("renderItemIpc ivAnotherServer VISIBLE: %s, %s", cached.getDevInfo().getmUuid(), cached.getDevInfo().getmServerCode()));
            holder.anotherServerIcon.setVisibility(View.VISIBLE);
            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc offline 6: ");
            holder.onlineText.setText(R.string.offline);
            holder.onlineText.setTextColor(resources.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_offline);
        }


        // States -1 and 0 both show the on switch and 1 shows the off switch, each with a handler
        // that calls onAlarmSwitch with the cached device. Any other state changes neither the
        // icon nor the alarm handler.
        if (cached.getmAlarmState() == -1) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_on);
            holder.alarmSwitch.setColorFilter(resources.getColor(R.color.color_icon_primary));
            holder.alarmLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlarmSwitch(cached);
                    }
                }
            }));
        } else if (cached.getmAlarmState() == 0) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_on);
            holder.alarmSwitch.setColorFilter(resources.getColor(R.color.color_icon_primary));
            holder.alarmLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlarmSwitch(cached);
                    }
                }
            }));
        } else if (cached.getmAlarmState() == 1) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_off);
            holder.alarmSwitch.setColorFilter(resources.getColor(R.color.color_icon_primary));
            holder.alarmLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlarmSwitch(cached);
                    }
                }
            }));
        }


        Logger.debug("lmn", "data.isOnline(): " + cached.isOnline() + ", item.is4GEnable: " + item.is4GEnable(context));

        // 云存储icon
         boolean cloudIsValidVersionFeature = false;
        // Online: the cloud icon needs the CloudFile_Buy permission. It is then hidden for owner
        // type 1 or an isSM device, and otherwise shows when the firmware meets
        // Version_MinCloudIPCVersion6 or item.cloudState is at least 2.
        if (onlineTag){
            //云存储开关
            if (!XmSdkManager.getInstance().xmCheckPermisson(XmPermissonAction.CloudFile_Buy, cached.getDevInfo().getmCameraId())) {
                holder.cloudFrame.setVisibility(View.GONE);
            } else {
                // A devPara that is null or fails to split is read as empty. A devPara that
                // splits to nothing ends the bind here. Everything below is then skipped, including
                // compact-mode hiding, LED and value-add state, and every click handler set after
                // this point.
                String[] mDevParaList = null;
                try {
                    mDevParaList = cached.getDevInfo().getmDevPara().toLowerCase().split("-");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mDevParaList == null) {
                    mDevParaList = new String[]{""};
                }
                if (mDevParaList.length <= 0) {
                    return;
                }
                // isSM is set only when the first dash-separated part, lowercased, starts with
                // "00000" or "01111", has at least eight characters and has "3" as its eighth
                // character. For example, a first part of "0000012" has seven characters, so third
                // stays null and isSM false.
                String first = mDevParaList[0];
                boolean isSM = false;
                String third = null;
                if (first.startsWith("00000") || first.startsWith("01111")) {
                    if (first.length() >= 8) {
                        third = first.substring(7, 8);
                        if (third.equals("3")) {
                            isSM = true;
                        }
                    }
                }
                Logger.info("renderItemIpc: param : " + cached.getDevInfo().getmDevPara() + " first: " + first + ", third: " + third + ", isSM=" + isSM);
                if (cached.getDevInfo().getmOwnerType() == 1 || isSM) {
                    //视频分享，小白摄像机不要
                    holder.cloudFrame.setVisibility(View.GONE);
                } else {
                    cloudIsValidVersionFeature = XmSdkManager.getInstance().xmGetInfoManager(cached.getDevInfo().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version);
                    if (cloudIsValidVersionFeature) {
                        holder.cloudFrame.setVisibility(View.VISIBLE);
                    } else {
                        if (item.cloudState >= 2) {
                            holder.cloudFrame.setVisibility(View.VISIBLE);
                        } else {
                            holder.cloudFrame.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }else{
            Logger.debug("[AdapterDeviceList]renderItemIpc cameraId: " + item.device.getDevInfo().getmCameraId() + ", uuid: " + uuid + ", cloudState: " + item.cloudState);
            // Offline rows skip the permission and version checks; only an item.cloudState of 2 or
            // more shows the icon.
            if (item.cloudState >= 2){
                holder.cloudFrame.setVisibility(View.VISIBLE);
            }else{
                holder.cloudFrame.setVisibility(View.GONE);
            }
        }


        // 处理云点状态
        if (onlineTag && !isShare) {
            // Only owned online rows whose cloud reply has result code 0 get a marker: style 2
            // shows the dot, styles 1 and 3 show the style-3 message as prompt text, and any other
            // style hides both.
            if (item.mCloudAndValue != null  && item.mCloudAndValue.getCloud() != null && item.mCloudAndValue.getCloud().getResult_code() == 0) {
                if (item.mCloudAndValue.getCloud().getStyle() == 2) {
                    //显示点
                    holder.cloudPoint.setVisibility(View.VISIBLE);
                    holder.cloudPrompt.setVisibility(View.GONE);
                } else if (item.mCloudAndValue.getCloud().getStyle() == 3 || item.mCloudAndValue.getCloud().getStyle() == 1) {
                    holder.cloudPoint.setVisibility(View.GONE);
                    holder.cloudPrompt.setVisibility(View.VISIBLE);
                    holder.cloudPrompt.setText(item.mCloudAndValue.getCloud().getStyle_3_msg());
                    // For function "B", an order lookup runs each time the row is bound. The
                    // callback hides the prompt through this holder only while the holder still
                    // shows this camera when the reply arrives.
                    if ("B".equals(item.mCloudAndValue.getCloud().getFunction())) {
                        // 查看云存订单号
                        XmSdkManager.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {

                            @Override
                            public void onSuc(XmCloudeOrderInfo o) {
                                // Hides the prompt only for a nonzero provider id and a matching
                                // tag. For example, if the request was for camera 5 but the holder
                                // has since been rebound to camera 7, the tag is 7 and the prompt
                                // stays. Errors leave the prompt as it is.
                                if (o.getCloud_provider_id() != 0 && Integer.valueOf(cameraId).equals(holder.cloudPrompt.getTag())) {
                                    holder.cloudPrompt.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                            }
                        });
                    }
                } else {
                    //无状态
                    holder.cloudPoint.setVisibility(View.GONE);
                    holder.cloudPrompt.setVisibility(View.GONE);
                }
            } else {
                holder.cloudPoint.setVisibility(View.GONE);
                holder.cloudPrompt.setVisibility(View.GONE);
            }
        } else {
            //离线、或者分享视频不展示小红点
            holder.cloudPoint.setVisibility(View.GONE);
            holder.cloudPrompt.setVisibility(View.GONE);
        }



        // Runs after share, alarm and cloud visibility are set above, so in compact mode it
        // overrides all three; moved earlier, those steps would show them again.
        if (compactMode) {
            //紧凑模式不要分享，报警，云存储
            holder.shareLayout.setVisibility(View.GONE);
            holder.alarmLayout.setVisibility(View.GONE);
            holder.cloudFrame.setVisibility(View.GONE);
        }

        Logger.debug("[AdapterDeviceList]onSuc: xmCheckFeature 15");
        // With Feature_Lamp_D the LED row shows unless compact mode is on and the camera is
        // offline. The setting icon starts highlighted with tag TRUE and the four mode icons grey.
        // Mode 0 highlights induction, 1 timer and 2 open; 3 highlights close while greying the
        // setting icon and setting its tag to FALSE. A negative mode also greys it with tag FALSE,
        // and modes above 3 highlight nothing and keep TRUE.
        boolean ledFeature = XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_Lamp_D, cached.getDevInfo().getmCameraId());
        if (ledFeature) {
            if (compactMode){
                if(onlineTag){
                    //如果在线LED灯显示
                    holder.displayCtrl2Frame.setVisibility(View.VISIBLE);
                    holder.displayCtrl2.setVisibility(View.VISIBLE);
                    holder.ledSettingIcon.setTag(Boolean.TRUE);
                    holder.ledSettingIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                    holder.ledTimerIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                    holder.ledInductionIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                    holder.ledOpenIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                    holder.ledCloseIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));

                    Logger.debug("[AdapterDeviceList]item.mLedCtrlMode:" + item.mLedCtrlMode);
                    if (item.mLedCtrlMode >= 0){
                        if (item.mLedCtrlMode == 0){
                            holder.ledInductionIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                        }
                        if (item.mLedCtrlMode == 1){
                            holder.ledTimerIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                        }
                        if (item.mLedCtrlMode == 2){
                            holder.ledOpenIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                        }
                        if (item.mLedCtrlMode == 3){
                            holder.ledCloseIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                            holder.ledSettingIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                            holder.ledSettingIcon.setTag(Boolean.FALSE);
                        }
                    }else{
                        holder.ledSettingIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                        holder.ledSettingIcon.setTag(Boolean.FALSE);
                    }
                }else {
                    //如果不在线LED灯不显示
                    holder.displayCtrl2Frame.setVisibility(View.GONE);
                    holder.displayCtrl2.setVisibility(View.GONE);
                }
            }else {
                //不是紧凑模式LED灯显示
                holder.displayCtrl2Frame.setVisibility(View.VISIBLE);
                holder.displayCtrl2.setVisibility(View.VISIBLE);
                // Non-compact rows apply the same highlighting as the compact online branch,
                // whether the camera is online or not.
                holder.ledSettingIcon.setTag(Boolean.TRUE);
                holder.ledSettingIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                holder.ledTimerIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                holder.ledInductionIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                holder.ledOpenIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                holder.ledCloseIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));

                Logger.debug("[AdapterDeviceList]item.mLedCtrlMode:" + item.mLedCtrlMode);
                if (item.mLedCtrlMode >= 0){
                    if (item.mLedCtrlMode == 0){
                        holder.ledInductionIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                    }
                    if (item.mLedCtrlMode == 1){
                        holder.ledTimerIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                    }
                    if (item.mLedCtrlMode == 2){
                        holder.ledOpenIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                    }
                    if (item.mLedCtrlMode == 3){
                        holder.ledCloseIcon.setColorFilter(resources.getColor(R.color.color_icon_primary));
                        holder.ledSettingIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                        holder.ledSettingIcon.setTag(Boolean.FALSE);
                    }
                }else{
                    holder.ledSettingIcon.setColorFilter(resources.getColor(R.color.color_secondary_grey));
                    holder.ledSettingIcon.setTag(Boolean.FALSE);
                }

            }
        }else{
            //么有灯LED灯不显示
            holder.displayCtrl2.setVisibility(View.GONE);
            holder.displayCtrl2Frame.setVisibility(View.GONE);
        }




        // The value-add entry shows only for non-compact, owned, online rows whose camera has
        // neither Feature_Vertical_Screen_H nor FEATURE_Lens_Rotate_Camera and whose server code
        // is not "sh".
        if (!compactMode && !isShare && onlineTag) {
            Logger.debug("[AdapterDeviceList]onSuc: xmCheckFeature 16");
            boolean isRotate = XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cached.getDevInfo().getmCameraId());
            if (isRotate || XmSdkManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cached.getDevInfo().getmCameraId())) {
                holder.valueAddFrame.setVisibility(View.GONE);
            } else {
                if (item.device.getDevInfo().getmServerCode().equals("sh")) {
                    holder.valueAddFrame.setVisibility(View.GONE);
                } else {
                    holder.valueAddFrame.setVisibility(View.VISIBLE);
                }
            }
        } else {
            //隐藏加购
            holder.valueAddFrame.setVisibility(View.GONE);
        }


        // Works like the cloud marker, but only style 2 (dot) and style 3 (prompt) show anything;
        // style 1 hides both here.
        if (onlineTag && !isShare) {
            //显示加购小红点
            if (item.mCloudAndValue != null && item.mCloudAndValue.getUpdate() != null && item.mCloudAndValue.getUpdate().getResult_code() == 0) {
                if (item.mCloudAndValue.getUpdate().getStyle() == 2) {
                    //显示点
                    holder.valueAddPoint.setVisibility(View.VISIBLE);
                    holder.valueAddPrompt.setVisibility(View.GONE);
                } else if (item.mCloudAndValue.getUpdate().getStyle() == 3) {
                    //显示文案提示
                    holder.valueAddPoint.setVisibility(View.GONE);
                    holder.valueAddPrompt.setVisibility(View.VISIBLE);
                    holder.valueAddPrompt.setText(item.mCloudAndValue.getUpdate().getStyle_3_msg());
                } else {
                    holder.valueAddPoint.setVisibility(View.GONE);
                    holder.valueAddPrompt.setVisibility(View.GONE);
                }
            } else {
                //无小红点
                holder.valueAddPoint.setVisibility(View.GONE);
                holder.valueAddPrompt.setVisibility(View.GONE);
            }
        } else {
            //无小红点
            holder.valueAddPoint.setVisibility(View.GONE);
            holder.valueAddPrompt.setVisibility(View.GONE);
        }

        // Every handler is rebuilt on each bind and captures this bind's cached device, cameraId
        // and item, replacing the ones from the row the holder showed before.
        holder.panoramaLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPanoramaClick(cached);
                }
            }
        }));
        holder.schedulersLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSchedulersClick(cached);
                }
            }
        }));
        // The cloud click logic lives in CloudClickListener, which gets this adapter so it can
        // reach listener and renewRequestedIds.
        holder.cloudFrame.setOnClickListener(new SafeClickListener(new CloudClickListener(this, cached, item, cameraId)));
        holder.deleteOfflineLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteDevice(cameraId);
                }
            }
        }));
        holder.shareLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareDevice(cached);
                }
            }
        }));
        holder.deleteLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteDevice(cameraId);
                }
            }
        }));
        // The choice mirrors the offline setting label set above, but it reads cached.isOnline()
        // at click time rather than onlineTag from bind time.
        holder.settingLayout.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (cached.isOnline()) {
                        listener.onDeviceSetting(cached);
                    } else {
                        if (compactMode) {
                            listener.onDeviceSetting(cached);
                        } else if (cached.getDevInfo().isLowPowerDevice()) {
                            listener.onDeviceSetting(cached);
                        }else {
                            listener.onResetCamera(cached);
                        }
                    }
                }
            }
        }));
        holder.devPlay.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayDevice(cached);
                }
            }
        }));
        // Passes the tag set in the LED step: FALSE for mode 3 or a negative mode, TRUE otherwise.
        holder.ledSettingIcon.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedSetting(cached, (Boolean) v.getTag());
                }
            }
        }));
        holder.ledTimerIcon.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedTimer(cached);
                }
            }
        }));
        holder.ledInductionIcon.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedInduction(cached);
                }
            }
        }));
        holder.ledOpenIcon.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedOpen(cached);
                }
            }
        }));
        holder.ledCloseIcon.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedClose(cached);
                }
            }
        }));
        holder.anotherServerIcon.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAnotherServerClick(holder.anotherServerIcon);
                }
            }
        }));
        // Opens the update flow when the value-add reply has style 2 or 3, the same styles that
        // show a marker, and the plain value-add flow otherwise.
        holder.valueAddFrame.setOnClickListener(new SafeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (item.mCloudAndValue != null && item.mCloudAndValue.getUpdate() != null && (item.mCloudAndValue.getUpdate().getStyle() == 2 || item.mCloudAndValue.getUpdate().getStyle() == 3)) {
                        listener.onValueAddUpdate(cached);
                    } else {
                        listener.onValueAdd(cameraId);
                    }
                }
            }
        }));
        holder.layout4G.setOnClickListener(new SafeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.on4GClick(cached);
                }
            }
        }));
    }

    /**
     * Only adds logging; binding itself goes through the base adapter, which calls convert.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Logger.debug("[AdapterDeviceList]onBindViewHolder() holder = [" + holder + "], position = [" + position + "]");
        super.onBindViewHolder(holder, position);
    }

    /**
     * Scans the data in order and returns the first DeviceListItem whose device has the given
     * camera id, skipping ads and rows with a null device or device info. Returns null when the
     * list is empty or nothing matches.
     */
    public DeviceListItem findItemByCameraId(int cameraId) {
        Logger.debug("[AdapterDeviceList]getDeviceItem getItemCount() 3: " + getItemCount());
        List<ListItem> list =  getData();
        if (list.isEmpty()) {
            return null;
        }
        DeviceListItem retDev = null;
        for (int i = 0; i < list.size(); i++) {
            ListItem item = list.get(i);
            if (item instanceof DeviceListItem) {
                DeviceListItem dev = (DeviceListItem) item;
                MdXmDevice xmDevice = dev.device;
                if(xmDevice != null && xmDevice.getDevInfo() != null){
                    if (xmDevice.getDevInfo().getmCameraId() == cameraId) {
                        retDev = dev;
                        break;
                    }
                }
            }
        }
        return retDev;
    }



    /**
     * Ad views mapped to their AdItem; replaceItems reads only the values, re-inserting each ad
     * into a new list.
     */
    private HashMap<View, AdItem> adViews = new HashMap<>();
    /**
     * Kept as a field so the WeakReference passed for offline type 2 images has a strong referent
     * for as long as the adapter lives.
     */
    private FileBitmapLoader imageProcessor = new FileBitmapLoader();





    /**
     * Static, so it keeps no reference to the adapter. The source bitmap is recycled after the
     * transform, so BitmapUtil.transform must return a different bitmap than its input.
     */
    private static class FileBitmapLoader implements ImageProcessor {

        /**
         * Reads its first parameter as a file path; a missing or undecodable file returns null
         * before any transform runs.
         */
        @Override
        public Bitmap process(Object... params) {
            Bitmap srcBitmap = BitmapFactory.decodeFile((String) params[0]);
            if (srcBitmap == null) {
                return null;
            }
            Bitmap dstBitmap = BitmapUtil.transform(srcBitmap);
            srcBitmap.recycle();
            return dstBitmap;
        }
    }


    /**
     * Moves the item's ad view into this holder's container. If the container already shows that
     * exact view it returns at once, so rebinding the same row does not detach and re-add it.
     */
    private void renderAdItem(ViewHolderAd holder, AdItem item) {
        Logger.info("[AdapterDeviceList]renderItemAd() position = [" + holder.getAdapterPosition() + "], item = [" + item + "]");

        View view = item.getAdView();

        if (holder.adContainer.getChildCount() > 0 && holder.adContainer.getChildAt(0) == view) {
            return;
        }


        if (holder.adContainer.getChildCount() > 0) {
            holder.adContainer.removeAllViews();
        }


        // A View can have only one parent and addView throws if it already has one, so the ad view
        // is first removed from whichever container held it, such as another recycled holder.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }


        holder.adContainer.addView(view);
    }

    /**
     * Replaces the data in place and redraws the whole list. If newItems is mData itself, the
     * rebuild is skipped, since clearing mData would also empty the source, and only the notify
     * runs.
     */
    public void replaceItems(@NonNull Collection<? extends ListItem> newItems) {
        if (newItems != mData) {
            List<ListItem> orderedNewItems = new ArrayList<>(newItems);
            if (!orderedNewItems.isEmpty()) {
                // Ads are taken in HashMap value order. An ad whose position is beyond the current
                // end is appended and the loop goes on; the first ad whose position fits is
                // inserted there and the loop stops. With three items, an ad at position 5 is
                // appended at index 3, and one at position 1 lands at index 1 and ends the loop.
                // An empty new list gets no ads.
                for (AdItem item : adViews.values()) {
                    int adPosition = item.getPosition();
                    if (adPosition >= orderedNewItems.size()) {
                        orderedNewItems.add(item);
                    } else {
                        orderedNewItems.add(adPosition, item);
                        break;
                    }
                }
            }
            // mData is cleared and refilled rather than replaced, so the base adapter keeps the
            // same list object.
            mData.clear();
            mData.addAll(orderedNewItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns -1 for a null item or empty data; otherwise returns the List.indexOf result, which
     * matches by equals and is -1 when absent.
     */
    public int indexOfItem(ListItem item) {
        if (item != null && mData != null && !mData.isEmpty()) {
            return mData.indexOf(item);
        }
        return -1;
    }
}
