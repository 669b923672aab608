/*
 * Drives the playback timeline for one camera. It decides whether recordings come from the TF card
 * or from cloud storage, fetches one day of recordings at a time, draws file and alarm ranges on
 * TimeLineView, and hands the file under the timeline centre to a PlaybackCallback. The storage
 * choice comes from two places. One is checkShowCloudOrTf, whose chain of camera-version,
 * storage-location and cloud-order listeners holds checkSemaphore until the choice is settled. The
 * other is applyStoreState, fed with the store state the server reports. Searches enter through
 * beginSearchTask: a cloud day fetches a credential and then downloads an index, while a TF day
 * asks the device either for an index, which arrives in netTfIndexListener and then
 * TfIndexFileListener, or for a file list. Merged results are kept in mRemoteFiles, which also
 * serves as the lock for every lookup, and handler message 100 later plays what lies under the
 * centre once no player is busy.
 */
package com.pelrelio.activity.play;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import firmware.FirmwareVersion;
import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.DateFormatUtil;
import com.pelrelio.myutil.FileKeyUtil;
import com.pelrelio.myutil.LoginCountryUtil;
import com.pelrelio.myutil.StoreStateChecker;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmAlarmFile;
import com.xmcamera.core.model.XmAllNetTfIndexFile;
import com.xmcamera.core.model.XmCloudCredentialInfo;
import com.xmcamera.core.model.XmCloudFileInfo;
import com.xmcamera.core.model.XmCloudInfo;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmFileReadEvent;
import com.xmcamera.core.model.XmNetTfIndexFileInfo;
import com.xmcamera.core.model.XmPermissonAction;
import com.xmcamera.core.model.XmRemoteFile;
import com.xmcamera.core.model.XmRemotePlayOver;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmFilePlayCtrl;
import com.xmcamera.core.sysInterface.IXmSystem;
import com.xmcamera.core.sysInterface.OnCloudFileDownLoadListener;
import com.xmcamera.core.sysInterface.OnXmFileReadListener;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;
import com.xmcamera.core.view.decoderView.IXmGlView;

import timeline.OnCtrlLifeListener;
import timeline.OnDrawFinishListener;
import timeline.OnEnterNoFilePointListener;
import timeline.OnEnterNoSignZoneListener;
import timeline.OnEnterRealTimeListener;
import timeline.OnFirstTimeRectDrawedListener;
import timeline.OnInitTimeFinishListener;
import timeline.OnScrollToTimeEndListener;
import timeline.OnTimeRectSelectedListener;
import timeline.TimeLineView;
import timeline.TimeRect;

import hb.BindLogger;
import hb.ScreenUtils;
import hb.StringUtils;
import common.TimeFormatUtil;

import threads.ThreadUtils;
import handlers.WeakFragmentHandler;
import logging.Logger;
import mb.LoopTimer;
import format.TimeFormatter;
import com.xmcamera.core.model.XmShmTime;
import com.xmcamera.core.model.XmVersionFeature;
import device.DeviceUidProvider;
import record.RecordLocationResolver;

import z3.DeviceInfoFormatter;
import monitor.DeviceMonitor;
import monitor.MonitorRegistry;
import transition.ActivityTransition;
import storage.StorageUtil;
import paths.PathBuilder;


import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import events.NetTfIndexListener;
import events.OnPlaybackCompleteListener;

/**
 * Acts as listener for three sources: the TimeLineView callbacks set in onViewCreated, the SDK
 * event distributor registered in onCreate, and the file-play controller registered in
 * onViewCreated. onDestroy removes the distributor and controller registrations, while
 * unregisterTimeViewListeners clears the timeline ones on request.
 */
public class XmTimeLineFragment extends BaseFragment implements OnEnterNoSignZoneListener, OnEnterRealTimeListener, OnEnterNoFilePointListener, OnTimeRectSelectedListener
        , OnScrollToTimeEndListener, OnCtrlLifeListener, OnXmFileReadListener, OnCloudFileDownLoadListener, OnPlaybackCompleteListener {
    TimeLineView timeLineView;
    LinearLayout storeLayout;
    AutoFitTextView cloudStoreText;
    AutoFitTextView tfStoreText;
    private TextView timeText;
    /**
     * Centre time in whole seconds. initTimeView, onScrollToTimeEnd and onCtrlEnd keep it in step
     * with the time label, and showDatePicker opens the calendar on it, so a value of 0 before the
     * first update would open the calendar at the epoch.
     */
    private long centerSeconds;
    /**
     * Second SDK handle next to the base class's xmSystem; here it serves permission checks and
     * the TF index and file-list queries.
     */
    IXmSystem xmSystem2 = XmSdkManager.getInstance();
    /**
     * Copied from the "NeedPlayTfCard" extra. applyStoreState honours it only for store states
     * 101, 102 or 103 and clears it after its first use.
     */
    private boolean needSwitchToTf = false;
    private PlaybackCallback playbackCallback;
    /**
     * Copied from the "CloudPlayBackActivity" extra. While true, the store selector stays hidden,
     * onEnterRealplay only recentres and stops playback, and message 101 may play the last
     * downloaded cloud file.
     */
    private boolean cloudPlayBackActivity = false;
    /**
     * Copied from the "V2DevicePlayActivity" extra. When true, the first cloud or TF result plays
     * the start of its last entry once, through message 102 or 103.
     */
    boolean v2DevicePlay = false;
    /**
     * Set when the loading dialog's back key is pressed and cleared when startCloudFilePlay gets
     * its credential.
     */
    private boolean backKeyPressed;
    /**
     * Set by the first switch that applyStoreState makes, so later store-state results only update
     * the selector. Until it is set, onEnterNoSignZone searches only for a local account, for
     * cloud playback or for a nonzero alarmType.
     */
    boolean storageStateChecked;
    private boolean needSwitchToCloud = false;
    private View rootView;
    private PwInfoDialog pwDialog;
    Time centerDate;
    private boolean guideShown = false;
    int cameraId;
    private XmDevice device;
    /**
     * Single permit that checkShowCloudOrTf holds until the storage choice is settled, possibly
     * across several callbacks. onEnterNoSignZone takes it and returns it at once, so a scroll
     * into an empty zone waits, retrying every second, until the choice is made.
     */
    Semaphore checkSemaphore = new Semaphore(1);
    /**
     * Retry count fed to CameraVersionListener through checkCameraVersion. The version and
     * storage-location error paths raise it before each retry; their final error path and
     * RecordStorageLocationListener.onSuc reset it to 0.
     */
    int pendingCameraCheck = 0;
    /**
     * Current storage flags, and nearly every branch reads supportsCloud only. Most writers set
     * the two as a pair, but the alarmType overrides in jumpToTime and beginSearchTask and the
     * initialStoreType path in checkShowCloudOrTf set supportsCloud alone.
     */
    boolean supportsTf;
    boolean supportsCloud;

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    private boolean playBackOnStart;
    /**
     * Stays -1 until set. The value 1 comes from the "NeedPlayCloud" extra or from
     * switchToCloudStore and makes checkShowCloudOrTf choose cloud without asking the camera;
     * switchToTfStore sets 0.
     */
    private int initialStoreType = -1;
    private boolean autoScroll = true;
    /**
     * Retry count for cloud credential requests, used by CloudCredentialListener. It allows two
     * retries and is reset on success or after the last failure.
     */
    int lastPosition;
    /**
     * Id returned by playCloudFile; stopCloudFilePlayback and startCloudFilePlay pass it back to
     * stop the running cloud file.
     */
    private int filePlayId;
    /**
     * Playback window from the "RemoteBeginTime" and "RemoteEndTime" extras, in milliseconds. In
     * playBackMode the timeline scrolls to remoteBeginMs, and the TF search widens the window by
     * four hours on each side.
     */
    long remoteBeginMs;
    private long remoteEndMs;
    private int purchaseCameraId;
    /**
     * From the "from_alarm" extra. checkShowCloudOrTf then keeps the current supportsCloud and
     * only colours the sign to match it.
     */
    private boolean fromAlarm = false;
    private boolean firstDrawPending = true;
    /**
     * A search range parked by RemoteFileListListener when the device reports error 500001 after
     * the first attempt. The next successful TF result searches it after a one-second delay and
     * clears both fields.
     */
    Time startTime = null;
    Time endTimeCache = null;
    /**
     * From the "NeedPlayBack" extra. The first search result that sees it scrolls to
     * remoteBeginMs, seeks or plays there, and clears it. While it is true, stopCamera and
     * onEnterRealplay leave the player running.
     */
    boolean playBackMode;
    /**
     * Set by messages 101 and 102 respectively, so later cloud downloads don't push the same kind
     * of automatic play again.
     */
    private boolean alarmPushed = false;
    private boolean cloudPushPlayed = false;
    public final int alarmPlayMsg = 101;
    public final int tfPlayMsg = 102;
    /**
     * Set by jumpToTime. The next successful TF index parse or file list outside today's refresh
     * consumes it by queuing message 100, so the chosen day starts playing once it is drawn.
     */
    boolean searchRequested = false;
    /**
     * True from onCreate until the first 500001 error from the TF file list, which is retried
     * after six seconds; later such errors park the range in startTime and endTimeCache instead.
     */
    boolean created = false;
    private int reserved = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two SDK registrations are undone in onDestroy.
        XmSdkManager.getInstance().xmGetSysEventDistributor().registerOnPlaybackCompleteListener(this);
        XmSdkManager.getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(netTfIndexListener);
        this.created = true;
        try {
            // Without arguments, getArguments() returns null and the call throws; the catch leaves
            // alarmType at 0, so no storage override applies.
            alarmType = getArguments().getInt("alarm_type");
        } catch (Exception e) {
        }

    }

    boolean tfPushPlayed = false;
    /**
     * Runs while started by setTimelineCenterTimeUpdate. Each tick sets fetchPending, so the next
     * result counts as a refresh of today, and moves the timeline centre on by 60000 ms. Once the
     * base class's detached flag is set, the timer stops itself instead.
     */
    private LoopTimer timerTask = new LoopTimer(false, "TimeLineFragmentXmTimer") {
        @Override
        public void doInTask() {
            Thread.currentThread().setName("TimerLine");
            if (!detached) {
                fetchPending = true;
                timeLineView.refreshCenterTime(60000L);
            } else {
                stop();
            }
        }
    };

    /**
     * Builds 23:59:59 of begin's calendar day; a begin at 08:30 gives 23:59:59 of that same day.
     * Callers pair it with dayStartTime to search one whole day.
     */
    private Time getDayEnd(Time begin) {
        Time rt = new Time();
        rt.set(59, 59, 23, begin.monthDay, begin.month, begin.year);
        return rt;
    }

    // opens the cloud storage purchase page when the camera version supports it
    private void checkCloudPurchase(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String info) {
                // Compares the reported version with FirmwareVersion.supportedVersion. Both
                // outcomes and the error path hide the loading indicator shown above, and only a
                // supported camera opens the purchase page, with request code 101.
                boolean isSupportCloud = FirmwareVersion.isSupported(FirmwareVersion.supportedVersion, info);
                if (isSupportCloud) {
                    activity.hideLoading();
                    Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
                    intent.putExtra("device_camera_id", cameraId);
                    intent.putExtra("needGuide", true);
                    startActivityForResult(intent, 101);
                    purchaseCameraId = cameraId;
                    ActivityTransition.applyTransition(getActivity());
                } else {
                    activity.hideLoading();
                    BindLogger.showToast(activity, R.string.this_device_does_not_support_this_feature);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                activity.hideLoading();
                activity.showError(err.errId, err.errCode);
                BindLogger.showToast(activity, R.string.connect_timeout);
            }
        });
    }


    /**
     * retries the index file download after a delay.
     */
    private void retryCloudDownload(final String filName,
                                    final String absolutePath,
                                    final String nameWithoutKey,
                                    final Time time,
                                    final Time end,
                                    final Time center,
                                    final String dnsServer) {
        // Waits one second, then repeats the whole download with the same paths and day range.
        // downloadCloudFile's error handler then decides through cloudErrorCount whether another
        // retry follows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadCloudFile(filName, absolutePath, nameWithoutKey, time, end, center, dnsServer);
            }
        }, 1000L);
    }

    final void searchWithDefaultDelay(final Time begin, final Time end) {
        searchAfterDelay(begin, end, 1000L);

    }

    /**
     * Read from the "alarm_type" argument. A value of 1 forces cloud and 2 forces TF each time
     * jumpToTime or beginSearchTask runs, and any nonzero value lets onEnterNoSignZone search
     * before the store state is checked.
     */
    int alarmType = 0;


    /**
     * Queues loadRemoteFilesAt one second later; fetchCloudIndexAt uses it for a centre that
     * arrived while a fetch was running.
     */
    private void scheduleRemoteLoad(final Time time) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRemoteFilesAt(time);
            }
        }, 1000L);
    }

    /**
     * Runs when TimeLineView reports its time initialised: it shows the time selector and fills
     * the label and centerSeconds from the current centre.
     */
    private void initTimeView() {
        rootView.findViewById(R.id.rv_selectTime).setVisibility(View.VISIBLE);
        final Time now = timeLineView.getCenterTime();
        long centerMs = now.toMillis(false);
        timeText.setText(DateFormatUtil.formatTime(centerMs));
        centerSeconds = centerMs / 1000L;
    }

    private void findViews(View view) {
        timeLineView = view.findViewById(R.id.play_timeline);
        timeText = view.findViewById(R.id.tv_time);
        storeLayout = view.findViewById(R.id.vStoreLocationSelect);
        tfStoreText = view.findViewById(R.id.vStoreTf);
        cloudStoreText = view.findViewById(R.id.vStoreCloud);

    }

    /**
     * Finds the device on first use and caches it in device, which onViewCreated also fills.
     * Returns true only for owner type 1, and false when the camera can't be found. Callers treat
     * true as a reason to skip searching, draw empty ranges or show the no-permission toast.
     */
    private boolean isOwnerDevice() {
        if (device == null)
            device = xmSystem.xmFindDevice(cameraId);
        if (device == null) {
            return false;
        }
        return device.getmOwnerType() == 1;
    }

    /**
     * Jumps the timeline to a picked moment, given in seconds, and searches from there to the end
     * of that day. forceSearch makes the cloud path keep this begin instead of the centre, and
     * searchRequested makes the TF result start playing. The TF path waits 400 ms after stopCamera
     * has released the player.
     */
    private void jumpToTime(long timeStamp) {
        if (alarmType == 1)
            supportsCloud = true;
        else if (alarmType == 2)
            supportsCloud = false;
        activity.showLoading();
        // Drops every queued message and runnable, including a pending message 100, so nothing
        // from the previous position plays after the jump.
        handler.removeCallbacksAndMessages(null);

        Time now = new Time();
        now.set(timeStamp * 1000L);
        final Time begin = now;
        final Time end = getDayEnd(begin);
        timeLineView.scrollToTime(begin);
        forceSearch = true;
        searchRequested = true;
        stopCamera();
        if (supportsCloud)
            beginSearchTask(begin, end);
        else
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginSearchTask(begin, end);
                }
            }, 400L);
    }

    /**
     * parse xmCloudInfo list to xmRemoteFile list to give timeLineView.
     *
     * @return file list.
     */
    private List<XmRemoteFile> toRemoteFiles(List<XmCloudInfo> info) {
        // Keeps only entries with a cloud path and an alarm type of 100 or more. Their
        // second-based timestamps become Time values, each file is named by the last path
        // component, and its size is left at 0; a null list gives an empty result.
        List<XmRemoteFile> files = new ArrayList<XmRemoteFile>();
        if (info != null) {
            for (int i = 0; i < info.size(); ++i) {
                if (TextUtils.isEmpty(info.get(i).getCloudFilePath()))
                    continue;
                if (info.get(i).getAlarmType() < 100)
                    continue;
                XmRemoteFile file;
                Time start = new Time();
                start.set(info.get(i).getBegintime() * 1000L);
                Time end = new Time();
                end.set(info.get(i).getEndtime() * 1000L);
                file = new XmRemoteFile();
                file.setStartTime(start);
                file.setEndTime(end);
                file.setFileName(new File(info.get(i).getCloudFilePath()).getName());
                file.setFilePath(info.get(i).getCloudFilePath());
                file.setFileSize(0);
                files.add(file);
            }
        }
        return files;
    }

    /**
     * The index arrives in packets. Only the packet whose number equals the total, for this
     * camera, is turned into an XmAllNetTfIndexFile and parsed, and only while TF storage is in
     * use; earlier packets are just logged.
     */
    private NetTfIndexListener netTfIndexListener = new NetTfIndexListener() {
        @Override
        public void onNetTfIndexFileInfo(XmNetTfIndexFileInfo indexFileInfo) {
            if (indexFileInfo == null) {
                Logger.info("[PwLog]OnXmNetTfIndexFileInfoListener onCallback() indexFileInfo is null.");
                return;
            }
            Logger.logInfo("[PwLog]OnXmNetTfIndexFileInfoListener packet=" + indexFileInfo.getCurrentPacketNum());
            if (indexFileInfo.getDevice_id() == cameraId) {
                if (indexFileInfo.getCurrentPacketNum() == indexFileInfo.getTotalPacketNum()) {
                    Logger.logInfo("[PwLog]OnXmNetTfIndexFileInfoListener is receive all packet=[" + indexFileInfo.getTotalPacketNum() + "], dayTime=[" + indexFileInfo.getDayTime() + "].");
                    XmAllNetTfIndexFile allNetTfIndexFile = new XmAllNetTfIndexFile();
                    allNetTfIndexFile.setDevice_id(indexFileInfo.getDevice_id());
                    allNetTfIndexFile.setUser_id(indexFileInfo.getUser_id());
                    allNetTfIndexFile.setDayTime(indexFileInfo.getDayTime());
                    allNetTfIndexFile.setFileIndexPath(indexFileInfo.getFileIndexPath());
                    if (!supportsCloud) {
                        parseTfIndexFile(allNetTfIndexFile);
                    }
                }
            }
        }
    };

    int searchState = 0;
    /**
     * Length in seconds after which mergeAlarmFiles stops extending a piece.
     */
    private int alarmMergeSeconds = 600;
    /**
     * Cloud results per day, keyed by DateFormatUtil.formatDay of the day's begin. A present key
     * makes fetchCloudIndexAt skip downloading that day again, unless it is today's refresh. This
     * holds even when the entry is an empty list left by a failed or missing index.
     */
    private HashMap<String, List<XmRemoteFile>> cloudSearchedMap = new HashMap<String, List<XmRemoteFile>>();
    /**
     * The running background cloud fetch. While it is non-null and not done, a newer centre goes
     * into pendingCenterTime instead of starting a second fetch.
     */
    private ThreadUtils.Task cloudFetchTask = null;

    /**
     * Hands the complete index to the SDK. The results arrive in a new TfIndexFileListener, which
     * keeps this index for its retry.
     */
    final void parseTfIndexFile(XmAllNetTfIndexFile indexInfo) {
        Logger.info("TimeLineFragment parseTfIndexFile=" + indexInfo);
        xmSystem.xmParseAllNetTfIndexFile(indexInfo, new TfIndexFileListener(indexInfo));
    }

    /**
     * Draws the cloud alarm marks. Entries with alarm type 100 or below are skipped, as are
     * entries that end before the subscription's retention cutoff. The range given to the view
     * widens to cover any entry outside begin to end. Times arrive in seconds and are compared in
     * milliseconds.
     */
    private List<TimeRect> addCloudAlarmRects(final Time begin, final Time end, final List<XmCloudInfo> files) {
        int alarmType;
        List<TimeRect> rects = new ArrayList<TimeRect>();
        long minT = begin.toMillis(false);
        long maxT = end.toMillis(false);
        long timeTaoCan = 0;
        if (mCloudeOrderInfo != null) {
            long tag = System.currentTimeMillis();
            // the second "|" separated part of the order config is the number of stored days
            Long days = Long.valueOf(mCloudeOrderInfo.getConfig().split("\\|")[1]);
            // If the config's second part is 7, timeTaoCan is now minus 7 × 86,400,000 =
            // 604,800,000 ms, and any entry ending earlier is dropped. Without order info the
            // cutoff stays 0 and nothing is dropped by age.
            timeTaoCan = tag - days * 24 * 60 * 60 * 1000;
            new StringBuilder().append("mCloudeOrderInfo.getConfig:").append(mCloudeOrderInfo.getConfig()).append(", days:")
                    .append(days).append(", timeTaoCan:").append(timeTaoCan).append(",getOrder_start_time:")
                    .append(mCloudeOrderInfo.getOrder_start_time());
        }
        if (files != null) {
            for (XmCloudInfo info : files) {
                alarmType = info.getAlarmType();
                Logger.log("PwLog", "alarmType:" + alarmType);
                // Type 100 passes toRemoteFiles and is drawn as a recording range, but it is never
                // drawn as an alarm here.
                if (alarmType == 100 || alarmType < 100)
                    continue;
                long mS = info.getBegintime();
                long mE = info.getEndtime();
                if (mE * 1000 < timeTaoCan)
                    continue;
                Time start = new Time();
                start.set(mS * 1000);
                Time end1 = new Time();
                end1.set(mE * 1000);
                rects.add(new TimeRect(start, end1));
                if (minT > mS * 1000)
                    minT = mS * 1000;
                if (maxT < mE * 1000)
                    maxT = mE * 1000;
            }
        }
        Time tB = new Time();
        tB.set(minT);
        Time tE = new Time();
        tE.set(maxT);

        Logger.log("TFandCloudDebugA", "addIndexAlarmTimeRect2:" + rects.size()
                + "; beginTime " + (tB.hour) + ":" + (tB.minute) + ":" + tB.second
                + "; endTime " + (tE.hour) + ":" + (tE.minute) + ":" + tE.second);
        new StringBuilder().append("TFandCloudDebugB addIndexAlarmTimeRect2:").append(rects.size())
                .append("; beginTime ").append(tB.hour).append(":").append(tB.minute).append(":")
                .append(tB.second).append("; endTime ").append(tE.hour).append(":").append(tE.minute)
                .append(":").append(tE.second);
        timeLineView.addAlarmRects(rects, tB, tE);
        return rects;
    }

    /**
     * Draws merged cloud recording ranges without widening, so the view gets begin and end as
     * given. Null files draw an empty day and add nothing to mRemoteFiles.
     */
    private List<TimeRect> addCloudRects(final Time begin, final Time end, final List<XmRemoteFile> files) {
        List<TimeRect> rects = new ArrayList<TimeRect>();
        if (files != null) {
            List<TimeRectEntry> tempLists = mergeRemoteFiles(files);
            for (TimeRectEntry entry : tempLists) {
                rects.add(new TimeRect(entry.startTime, entry.endTime));
            }
        }

        Logger.log("TFandCloudDebugA", "addCloudTimeRect:" + rects.size()
                + "; beginTime " + (begin.hour) + ":" + (begin.minute) + ":" + begin.second
                + "; endTime " + (end.hour) + ":" + (end.minute) + ":" + end.second);
        timeLineView.addCloudRects(rects, begin, end);
        return rects;
    }

    /**
     * Same merge as addCloudRects, but handed to the view's today-specific method.
     * drawDownloadedCloudIndex uses it only for the refresh of the current day.
     */
    private List<TimeRect> addCloudRectsToday(final Time begin, final Time end, final List<XmRemoteFile> files) {
        List<TimeRect> rects = new ArrayList<TimeRect>();
        if (files != null) {
            List<TimeRectEntry> mTempRemoteFiles = mergeRemoteFiles(files);
            new StringBuilder().append("info.size:").append(files.size()).append(", validFiles.size:")
                    .append(mTempRemoteFiles.size());
            for (TimeRectEntry entry : mTempRemoteFiles) {
                rects.add(new TimeRect(entry.startTime, entry.endTime));
            }
        }

        Logger.log("TFandCloudDebugA", "addCloudTimeRectToday1:" + rects.size()
                + "; beginTime " + (begin.hour) + ":" + (begin.minute) + ":" + begin.second
                + "; endTime " + (end.hour) + ":" + (end.minute) + ":" + end.second);
        new StringBuilder().append("TFandCloudDebugB addCloudTimeRectToday1:").append(rects.size())
                .append("; beginTime ").append(begin.hour).append(":").append(begin.minute).append(":")
                .append(begin.second).append("; endTime ").append(end.hour).append(":").append(end.minute)
                .append(":").append(end.second);
        timeLineView.addCloudRectsToday(rects, begin, end);
        return rects;
    }

    /**
     * Draws TF recording ranges after merging them into mRemoteFiles, and widens the drawn range
     * to the earliest start and latest end. In playBackMode the first call also positions
     * playback; it clears the flag, so later calls only draw.
     */
    final List<TimeRect> addTimeRects(final Time begin, final Time end, final List<XmRemoteFile> files) {
        if (files != null && files.size() > 0) {
            new StringBuilder().append("CenterTime performAddSearchedFiles info.get(1).getStartTimeLong(): ")
                    .append(TimeFormatter.format(files.get(0).getStartTimeLong())).append(", info.get(1).getEndTimeLong(): ")
                    .append(TimeFormatter.format(files.get(0).getEndTimeLong()));
        }
        List<TimeRect> rects = new ArrayList<TimeRect>();
        long minT = begin.toMillis(false);
        long maxT = end.toMillis(false);
        if (files != null) {
            List<TimeRectEntry> tempLists = mergeRemoteFiles(files);
            if (playBackMode) {
                playBackMode = false;
                Time tempT = new Time();
                tempT.set(remoteBeginMs);
                // An empty result in playback mode shows a tip, searches twelve hours either side
                // of the centre and returns to real time. With the centre at 14:00, the search
                // runs from 02:00 to 02:00 the next day.
                if (files.size() == 0) {
                    BindLogger.showTip(activity, R.string.recoed_searching_result_none);
                    Time start = new Time();
                    Time end1 = new Time();
                    long centerTime = timeLineView.getCenterTime().toMillis(false);
                    start.set(centerTime - 12 * 60 * 60 * 1000);
                    end1.set(centerTime + 12 * 60 * 60 * 1000);
                    beginSearchTask(start, end1);
                    onEnterRealplay();
                } else {
                    timeLineView.scrollToTime(tempT);
                    centerOnRemoteFile(files, tempT);
                }

            }
            for (TimeRectEntry entry : tempLists) {
                // Entries in the 1970 epoch year, which a zero timestamp produces, are left off
                // the timeline and don't widen the range.
                if (entry.startTime.year == 1970 || entry.endTime.year == 1970)
                    continue;

                rects.add(new TimeRect(entry.startTime, entry.endTime));
                if (minT > entry.startTime.toMillis(false))
                    minT = entry.startTime.toMillis(false);
                if (maxT < entry.endTime.toMillis(false))
                    maxT = entry.endTime.toMillis(false);
            }
        }
        Time tB = new Time();
        tB.set(minT);
        Time tE = new Time();
        tE.set(maxT);

        Logger.log("TFandCloudDebugA", "addTimeRect1:" + rects.size()
                + "; beginTime " + (tB.hour) + ":" + (tB.minute) + ":" + tB.second
                + "; endTime " + (tE.hour) + ":" + (tE.minute) + ":" + tE.second);

        new StringBuilder().append("TFandCloudDebugB addTimeRect1:").append(rects.size()).append("; beginTime ")
                .append(tB.hour).append(":").append(tB.minute).append(":").append(tB.second)
                .append("; endTime ").append(tE.hour).append(":").append(tE.minute).append(":")
                .append(tE.second);
        timeLineView.addTimeRects(rects, tB, tE);
        return rects;
    }


    /**
     * Draws TF alarm marks from second-based alarm files. Unlike the cloud version, only type 100
     * is skipped, and the drawn range widens to cover every mark.
     */
    final List<TimeRect> addTfAlarmRects(final Time begin, final Time end, final List<XmAlarmFile> files) {
        List<TimeRect> rects = new ArrayList<TimeRect>();
        long minT = begin.toMillis(false);
        long maxT = end.toMillis(false);
        if (files != null) {
            for (XmAlarmFile file : files) {
                if (file.getAlarm_type() == 100)
                    continue;
                long mS = file.getStartTime();
                long mE = file.getEndTime();
                Time start = new Time();
                start.set(mS * 1000);
                Time end1 = new Time();
                end1.set(mE * 1000);
                rects.add(new TimeRect(start, end1));
                if (minT > mS * 1000)
                    minT = mS * 1000;
                if (maxT < mE * 1000)
                    maxT = mE * 1000;
            }
        }
        Time tB = new Time();
        tB.set(minT);
        Time tE = new Time();
        tE.set(maxT);

        Logger.log("TFandCloudDebugA", "addIndexAlarmTimeRect1:" + rects.size()
                + "; beginTime H:" + (tB.hour) + " m:" + (tB.minute) + " s:" + tB.second
                + "; endTime H:" + (tE.hour) + " m:" + (tE.minute) + " s:" + tE.second);
        new StringBuilder().append("TFandCloudDebugB addIndexAlarmTimeRect1:").append(rects.size())
                .append("; beginTime H:").append(tB.hour).append(" m:").append(tB.minute).append(" s:")
                .append(tB.second).append("; endTime H:").append(tE.hour).append(" m:").append(tE.minute)
                .append(" s:").append(tE.second);
        timeLineView.addAlarmRects(rects, tB, tE);
        return rects;
    }

    /**
     * Converts merged alarm pieces to XmRemoteFile objects that carry only start and end times,
     * with no name or path. They reach mRemoteFiles through addTimeRects and are found there by
     * time.
     */
    final List<XmRemoteFile> toRemoteFilesFromAlarm(List<XmAlarmFile> info) {
        List<XmAlarmFile> validFiles = mergeAlarmFiles(info);
        List<XmRemoteFile> files = new ArrayList<XmRemoteFile>();
        for (int i = 0; i < validFiles.size(); ++i) {
            XmAlarmFile alarm = validFiles.get(i);
            XmRemoteFile file = new XmRemoteFile();
            Time start = new Time();
            Time end = new Time();
            start.set(alarm.getStartTime() * 1000L);
            end.set(alarm.getEndTime() * 1000L);
            file.setStartTime(start);
            file.setEndTime(end);
            files.add(file);
        }
        return files;
    }

    /**
     * Picks the file whose range contains t (the last such file if several do) and seeks to t's
     * offset in percent. For a file from 10:00 to 10:10 and t at 10:02:30, percent = 150000 /
     * 600000 × 100 = 25. If no file contains t, the first file is sought from 0. playbackCallback
     * must already be set.
     */
    void centerOnRemoteFile(List<XmRemoteFile> files, Time t) {
        if (!files.isEmpty()) {
            int pos = 0;
            int percent = 0;
            for (int i2 = 0; i2 < files.size(); i2++) {
                long time = t.toMillis(false);
                if (time >= files.get(i2).getStartTime().toMillis(false) && time <= files.get(i2).getEndTime().toMillis(false)) {
                    percent = (int) (((float) (time - files.get(i2).getStartTime().toMillis(false)) * 1.0f) / ((float) (files.get(i2).getEndTime().toMillis(false) - files.get(i2).getStartTime().toMillis(false))) * 100.0f);
                    pos = i2;
                }
            }

            mLastFile = files.get(pos);

            new StringBuilder().append("CenterTime mLastFile(2) mLastFile.getStartTimeLong(): ")
                    .append(TimeFormatter.format(mLastFile.getStartTimeLong())).append(", mLastFile.getEndTimeLong: ")
                    .append(TimeFormatter.format(mLastFile.getEndTimeLong()));
            playbackCallback.seekFile(files.get(pos), percent);
        }
    }

    /**
     * Returns the file with the earliest start strictly after timMs, or null. On TF the reference
     * moves two seconds back, so for 10:00:00 a file starting at 09:59:59 still counts. Reads
     * mRemoteFiles under its lock.
     */
    private XmRemoteFile findNextRemoteFile(long timMs) {
        int selectedIndex = -1;
        Time selectedTime = null;
        Time remoteTime = new Time();
        if (supportsCloud)
            remoteTime.set(timMs);
        else
            remoteTime.set(timMs - 2 * 1000);
        synchronized (mRemoteFiles) {
            for (int i = 0; i < mRemoteFiles.size(); i++) {
                Time time = mRemoteFiles.get(i).startTime;
                if (time.after(remoteTime) && (selectedTime == null || time.before(selectedTime))) {
                    selectedIndex = i;
                    selectedTime = time;
                }
            }
            if (selectedIndex != -1) {
                return mRemoteFiles.get(selectedIndex).remoteFile;
            }
        }
        return null;
    }

    /**
     * Looks for the next file from the given file's end. For a file ending at 10:05:00, a file
     * starting exactly at 10:05:00 is found on TF, where the reference is 10:04:58, but not on
     * cloud, where the start must come after 10:05:00.
     */
    private XmRemoteFile findNextAfter(XmRemoteFile file) {
        return findNextRemoteFile(file.getEndTimeLong());
    }

    /**
     * Starts with mFile when it has a path, then adds every stored file starting at or after
     * mFile's end, in mRemoteFiles' insertion order. Callers sort the result by start time before
     * playing it; a null mFile gives an empty list.
     */
    private List<XmRemoteFile> collectPlayList(XmRemoteFile mFile) {
        List<XmRemoteFile> remoteFiles = new ArrayList<>();
        if (mFile != null && mFile.getFilePath() != null && !mFile.getFilePath().isEmpty())
            remoteFiles.add(mFile);

        if (mFile == null)
            return remoteFiles;
        long endTime = mFile.getEndTime().toMillis(false);
        synchronized (mRemoteFiles) {
            for (int i = 0; i < mRemoteFiles.size(); i++) {
                long startTime = mRemoteFiles.get(i).startTime.toMillis(false);
                if (startTime >= endTime)
                    remoteFiles.add(mRemoteFiles.get(i).remoteFile);
            }
        }
        return remoteFiles;
    }

    /**
     * try to play a remote file(a cloud file or a sd card file).
     *
     * @param file    ,file to play.
     * @param doPlay, can set true to play now.
     */
    private void playFileOrRealplay(final XmRemoteFile file, boolean doPlay) {
        // Plays or seeks to file, or returns to real time when file is null outside playback mode.
        // On TF it also scrolls the timeline to the file's start, re-queues message 100 one second
        // later and records mLastFile. On cloud, both doPlay values hand playFileList the sorted
        // list from this file onwards.
        if (file != null) {
            new StringBuilder().append("playFileOrRealplay file: ").append(file.getFileName());
        }
        if (file == null && !playBackMode) {
            onEnterRealplay();
        } else if (playbackCallback != null) {
            if (!supportsCloud) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("PwLog", "mTimelineVeiw.ScrollToCenterTime(file.getStartTime())" + file.getStartTime());
                        new StringBuilder().append("ScrollToCenterTime file.getStartTime(): ")
                                .append(TimeFormatter.format(file.getStartTimeLong()));
                        new StringBuilder().append("ScrollToCenterTime mTimelineVeiw.getCenterTime(): ")
                                .append(TimeFormatter.format(timeLineView.getCenterTime().toMillis(false)));
                        timeLineView.scrollToTime(file.getStartTime());
                        Logger.log("PwLog", "isPlayBack():" + isPlayBack2());

                    }
                });
                // Removing first keeps only one check pending.
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 1000L);
            }
            if (doPlay) {
                if (supportsCloud) {
                    List<XmRemoteFile> files = collectPlayList(file);
                    if (mFileTimeComparator != null) {
                        Collections.sort(files, mFileTimeComparator);
                        playbackCallback.playFileList(files);
                    }
                } else {
                    mLastFile = file;
                    playbackCallback.playFile(file, 0);
                }
            } else {
                if (supportsCloud) {
                    List<XmRemoteFile> files = collectPlayList(file);
                    if (mFileTimeComparator != null) {
                        Collections.sort(files, mFileTimeComparator);
                        playbackCallback.playFileList(files);
                    }
                } else {
                    mLastFile = file;
                    new StringBuilder().append("CenterTime mLastFile(3) mLastFile.getStartTimeLong(): ")
                            .append(TimeFormatter.format(mLastFile.getStartTimeLong())).append(", mLastFile.getEndTimeLong: ")
                            .append(TimeFormatter.format(mLastFile.getEndTimeLong()));
                    playbackCallback.seekFile(file, 0);
                }
            }
        }
    }

    /**
     * Sizes the selector to the timeline's scale height and binds both buttons by storeState.
     * Cloud button: 102 and 105 go to the purchase check; 103 and 106 switch to cloud unless the
     * saved type is already 1. TF button: 102 and 103 switch unless the saved type is already 0;
     * 105 offers a cloud purchase; 106 only informs. Calling it again replaces the listeners.
     */
    private void bindStoreClickListeners() {
        ViewGroup.LayoutParams layoutParams = storeLayout.getLayoutParams();
        layoutParams.height = timeLineView.getScaleHeight();
        storeLayout.setLayoutParams(layoutParams);
        cloudStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (storeState) {
                    case 102:
                        checkCloudPurchase(cameraId);
                        break;
                    case 103:
                        if (StorageUtil.getStoreType(activity, cameraId) == 1) {
                            return;
                        }
                        switchToCloudStore();
                        break;
                    case 105:
                        checkCloudPurchase(cameraId);
                        break;
                    case 106:
                        if (StorageUtil.getStoreType(activity, cameraId) == 1) {
                            return;
                        }
                        switchToCloudStore();
                        break;
                    default:
                        break;
                }
            }
        });
        tfStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (storeState) {
                    case 102:
                        if (StorageUtil.getStoreType(activity, cameraId) == 0) {
                            return;
                        }
                        switchToTfStore();
                        break;
                    case 103:
                        if (StorageUtil.getStoreType(activity, cameraId) == 0) {
                            return;
                        }
                        switchToTfStore();
                        break;
                    case 105:
                        showNoTfCardBuyDialog();
                        break;
                    case 106:
                        showNoTfCardCloudDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Every file merged so far, each with its own range, in insertion order. It is also the lock
     * for all reads and writes, because lookups run on background play tasks as well as on
     * callbacks.
     */
    private List<TimeRectEntry> mRemoteFiles = new ArrayList<>();

    // merges adjoining files into time rects and records every new file in mRemoteFiles
    private List<TimeRectEntry> mergeRemoteFiles(List<XmRemoteFile> addfiles) {
        synchronized (mRemoteFiles) {
            List<TimeRectEntry> tempRemoteFiles = new ArrayList<>();
            XmRemoteFile currentRemoteFiles = null;
            long timeTaoCan = 0;
            if (mCloudeOrderInfo != null) {
                long tag = System.currentTimeMillis();
                Long days = Long.valueOf(mCloudeOrderInfo.getConfig().split("\\|")[1]);
                timeTaoCan = tag - days * 24 * 60 * 60 * 1000;
                new StringBuilder().append("mCloudeOrderInfo.getConfig:").append(mCloudeOrderInfo.getConfig()).append(", days:")
                        .append(days).append(", timeTaoCan:").append(timeTaoCan).append(",getOrder_start_time:")
                        .append(mCloudeOrderInfo.getOrder_start_time());
            }
            new StringBuilder().append("addCloudRemoteFiles addfiles.size(): ").append(addfiles.size());
            for (int i = 0; i < addfiles.size(); i++) {
                // The retention cutoff applies only on cloud; on TF every file is taken. A file
                // rejected here also doesn't become currentRemoteFiles.
                if (!supportsCloud || addfiles.get(i).getEndTimeLong() >= timeTaoCan) {
                    // The first accepted file opens a new entry, and that same entry object goes
                    // into mRemoteFiles if it isn't already known.
                    if (currentRemoteFiles == null) {
                        TimeRectEntry entry = new TimeRectEntry();
                        entry.startTime = addfiles.get(i).getStartTime();
                        entry.endTime = addfiles.get(i).getEndTime();
                        entry.remoteFile = addfiles.get(i);
                        tempRemoteFiles.add(entry);
                        new StringBuilder().append("addCloudRemoteFiles mRemoteFiles.size() 1: ").append(mRemoteFiles.size());
                        if (mRemoteFiles.size() == 0) {
                            mRemoteFiles.add(entry);
                        } else {
                            // Duplicate check: the loop breaks at the first stored file with the
                            // same start and end, and adds the file only after reaching the last
                            // index without such a match, so a repeated file is recorded once.
                            for (int j = 0; j < mRemoteFiles.size(); j++) {
                                if (!((addfiles.get(i).getStartTimeLong() == mRemoteFiles.get(j).remoteFile.getStartTimeLong())
                                        && addfiles.get(i).getEndTimeLong() == mRemoteFiles.get(j).remoteFile.getEndTimeLong())) {
                                    if (j == mRemoteFiles.size() - 1) {
                                        mRemoteFiles.add(entry);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } else {
                        // If the previous accepted file ends within this file's span, the two
                        // touch or overlap, so the last merged entry is replaced by one running
                        // from its start to this file's end. For 10:00–10:05 followed by
                        // 10:05–10:10, the drawn entry is 10:00–10:10 and its remoteFile is the
                        // second file.
                        if (currentRemoteFiles.getEndTimeLong() >= addfiles.get(i).getStartTimeLong() &&
                                currentRemoteFiles.getEndTimeLong() <= addfiles.get(i).getEndTimeLong()) {
                            TimeRectEntry entry = new TimeRectEntry();
                            entry.startTime = tempRemoteFiles.get(tempRemoteFiles.size() - 1).startTime;
                            tempRemoteFiles.remove(tempRemoteFiles.size() - 1);
                            entry.endTime = addfiles.get(i).getEndTime();
                            entry.remoteFile = addfiles.get(i);
                            tempRemoteFiles.add(entry);
                        } else {
                            TimeRectEntry entry = new TimeRectEntry();
                            entry.startTime = addfiles.get(i).getStartTime();
                            entry.endTime = addfiles.get(i).getEndTime();
                            entry.remoteFile = addfiles.get(i);
                            tempRemoteFiles.add(entry);
                        }
                        // mRemoteFiles gets a fresh entry with the file's own times rather than
                        // the merged range, so a lookup by time finds the single file that covers
                        // that moment.
                        if (mRemoteFiles.size() == 0) {
                            mRemoteFiles.add(new TimeRectEntry(addfiles.get(i).getStartTime(), addfiles.get(i).getEndTime(), addfiles.get(i)));
                        } else {
                            for (int j = 0; j < mRemoteFiles.size(); j++) {
                                if (!(addfiles.get(i).getStartTimeLong() == mRemoteFiles.get(j).remoteFile.getStartTimeLong() &&
                                        addfiles.get(i).getEndTimeLong() == mRemoteFiles.get(j).remoteFile.getEndTimeLong())) {
                                    if (j == mRemoteFiles.size() - 1) {
                                        mRemoteFiles.add(new TimeRectEntry(addfiles.get(i).getStartTime(), addfiles.get(i).getEndTime(), addfiles.get(i)));
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    currentRemoteFiles = addfiles.get(i);
                }
            }
            return tempRemoteFiles;
        }

    }

    /**
     * Back key on the loading dialog: stops cloud file playback, returns to real time and
     * recentres the timeline on the main thread.
     */
    private class BackKeyListener implements LoadingDialog.OnBackKeyListener {
        @Override
        public void onBackKey(LoadingDialog dialog) {
            backKeyPressed = true;
            stopCloudFilePlayback();
            onEnterRealplay();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new StringBuilder()
                            .append("LoadingDialog.OnBackKeypressListener onBackKeyPress post run CenterScrollToCurTime:")
                            .append(Logger.callPosInfo());
                    timeLineView.resetCenter();
                }
            });
        }
    }

    private BackKeyListener backKeyListener = new BackKeyListener();

    /**
     * Decides between TF and cloud; if another check holds the permit, it tries again a second
     * later. Owner type 3 means TF, initialStoreType 1 means cloud, and fromAlarm keeps the
     * current choice and only sets the sign colour. Each of these cases releases the permit at
     * once, while any other case goes on to ask the camera.
     */
    private void checkShowCloudOrTf() {
        if (!checkSemaphore.tryAcquire()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkShowCloudOrTf();
                }
            }, 1000L);
            return;
        }
        DeviceMonitor monitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (monitor != null) {
            MdXmDevice mdDevice = monitor.getDevice(cameraId);
            if (mdDevice != null) {
                // cameraOnline keeps its previous value (false at start) when the monitor or the
                // device record is missing. beginSearchTask refuses TF searches while it is false.
                if (!mdDevice.isOnline()) {
                    cameraOnline = false;
                } else {
                    cameraOnline = true;
                }
            }
        }
        XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
        if (xmDevice != null && xmDevice.getmOwnerType() == 3) {
            supportsTf = true;
            supportsCloud = false;
            checkSemaphore.release();
            return;
        }
        if (initialStoreType == 1) {
            supportsCloud = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    timeLineView.setSignColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_green));
                }
            });
            checkSemaphore.release();
        } else if (fromAlarm) {
            if (supportsCloud)
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeLineView.setSignColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_green));
                    }
                });
            else
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeLineView.setSignColor(Color.argb(153, 99, 184, 255));
                    }
                });
            checkSemaphore.release();
        } else {
            // The permit stays held here; the version, storage-location and cloud-order listeners
            // release it when their chain ends.
            checkCameraVersion(pendingCameraCheck);
        }
    }

    /**
     * Shows a full-width calendar popup whose week starts on Sunday. Picking a day dismisses the
     * popup and jumps there, and the month arrows page the calendar. The popup is placed at the
     * top of the window, 300 px down.
     */
    private void showCalendarPopup(Calendar calendar) {
        Resources resources = AppContextHolder.getInstance().getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final CustomCalendarView calendarView = new CustomCalendarView(getContext(), calendar);

        List<String> weekNames = new ArrayList<>();
        weekNames.add(resources.getString(R.string.sunday));
        weekNames.add(resources.getString(R.string.monday));
        weekNames.add(resources.getString(R.string.tuesday));
        weekNames.add(resources.getString(R.string.wednesday));
        weekNames.add(resources.getString(R.string.thursday));
        weekNames.add(resources.getString(R.string.friday));
        weekNames.add(resources.getString(R.string.saturday));
        calendarView.setWeekStr(weekNames);
        final PopupWindow popup = new PopupWindow(calendarView, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_white)));

        calendarView.setOnClickListener(new CustomCalendarView.CalendarClickListener() {

            @Override
            public void onDateChanged(Calendar month) {

            }

            @Override
            public void onMonthChanged(int month, String direction) {

            }

            @Override
            public void onNextMonth() {
                calendarView.moveMonth(1);
            }

            @Override
            public void onDateSelected(Calendar calendar) {
                popup.dismiss();
                // jumpToTime takes seconds and multiplies by 1000 again.
                long timeStamp = calendar.getTimeInMillis() / 1000L;
                jumpToTime(timeStamp);
            }

            @Override
            public void onPrevMonth() {
                calendarView.moveMonth(-1);
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        popup.showAtLocation(timeText, Gravity.TOP, 0, 300);
    }

    /**
     * find a file for the given time to play it.
     *
     * @param center we try to find the file whose time range contains the center time.
     * @return a file for play.
     */
    private XmRemoteFile getCloudRemoteFile(final Time center) {
        // Returns the first stored file whose inclusive range contains center, in insertion order,
        // or null. Both cloud and TF playback use it.
        new StringBuilder().append("getCloudRemoteFile mRemoteFiles.size(): ").append(mRemoteFiles.size());
        synchronized (mRemoteFiles) {
            for (TimeRectEntry entry : mRemoteFiles) {
                long timeStart = entry.startTime.toMillis(false);
                long timeEnd = entry.endTime.toMillis(false);
                if (timeStart <= center.toMillis(false) && timeEnd >= center.toMillis(false)) {
                    return entry.remoteFile;
                }
            }
            return null;
        }
    }

    /**
     * A failed index download still clears forceSearch, ends today's refresh when begin is today,
     * and queues message 100 so the centre is tried against what is already drawn.
     */
    private void onCloudDownloadFailed(String absolutePath, String nameWithoutKey, Time begin, Time end) {
        if (forceSearch)
            forceSearch = false;
        if (fetchPending && DateFormatUtil.formatDay(begin.toMillis(false))
                .equals(DateFormatUtil.formatDay(System.currentTimeMillis()))) {
            fetchPending = false;
        }

        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 1000L);
        activity.hideLoading();
    }

    /**
     * Saves cloud as store type 1, clears the files and the drawing, colours the sign green and
     * searches today. forceSearch keeps that search on the start of today rather than on the
     * centre.
     */
    private void switchToCloudStore() {
        StorageUtil.setStoreType(activity, cameraId, 1);
        supportsCloud = true;
        supportsTf = false;
        updateStoreColors();
        initialStoreType = 1;
        forceSearch = true;
        fetchPending = true;
        mRemoteFiles.clear();
        timeLineView.clearAll();
        timeLineView.setSignColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_green));
        activity.showLoading();
        searchToday();
    }

    /**
     * Also reached for error 60001. Clears forceSearch, draws whatever index is at absolutePath,
     * queues message 100 and hides loading.
     */
    private void onCloudDownloadSuccess(String absolutePath, String nameWithoutKey, Time begin, Time end) {
        if (forceSearch)
            forceSearch = false;
        drawDownloadedCloudIndex(absolutePath, nameWithoutKey, begin, end);

        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 1000L);
        activity.hideLoading();
    }

    /**
     * Parses the downloaded day index for begin to end in seconds, caches the files per day and
     * draws ranges and alarms. The v2 entry draws and then once plays the last file's start
     * through message 102. Today's refresh uses addCloudRectsToday and clears fetchPending. Any
     * other case draws normally, and cloud playback pushes message 101 once. A missing index file
     * or parse result caches an empty list for the day.
     */
    private void drawDownloadedCloudIndex(String absolutePath, String nameWithoutKey, Time begin, Time end) {
        File indexFile = new File(absolutePath);
        if (indexFile.exists()) {

            long mSystem = System.currentTimeMillis();
            new StringBuilder().append("downIndexSucToDraw begin: ").append(DateFormatUtil.formatDateTime(begin.toMillis(false)));
            new StringBuilder().append("downIndexSucToDraw end: ").append(DateFormatUtil.formatDateTime(end.toMillis(false)));

            List<XmCloudInfo> cloudInfos = xmSystem.parseCloudFileByIndex(nameWithoutKey, begin.toMillis(false) / 1000L, end.toMillis(false) / 1000L);
            new StringBuilder().append("parseCloudFileByIndex:").append(System.currentTimeMillis() - mSystem);
            if (cloudInfos != null) {
                new StringBuilder().append("downIndexSucToDraw cloudInfos.size(): ").append(cloudInfos.size());
                Logger.log("PwLog", "QQQQQ downIndexSucToDraw cloudInfos:" + cloudInfos.size());
                List<XmRemoteFile> info = toRemoteFiles(cloudInfos);
                if (info != null) {
                    cloudSearchedMap.put(DateFormatUtil.formatDay(begin.toMillis(false)), info);
                    new StringBuilder().append("mCloudSearchedMap.put: key=").append(DateFormatUtil.formatDay(begin.toMillis(false)))
                            .append(", value.size=").append(info.size());
                    if (v2DevicePlay) {
                        addCloudRects(begin, end, info);
                        addCloudAlarmRects(begin, end, cloudInfos);
                        if (info.size() > 0) {
                            Logger.info("downIndexSucToDraw: isPlayedPushCloudFileOnce: " + cloudPushPlayed);
                            if (!cloudPushPlayed) {
                                Message msg = handler.obtainMessage();
                                msg.what = 102;
                                msg.obj = info.get(info.size() - 1).getStartTime();
                                handler.sendMessageDelayed(msg, 1000L);
                            }
                        }
                    } else if (fetchPending && DateFormatUtil.formatDay(begin.toMillis(false))
                            .equals(DateFormatUtil.formatDay(System.currentTimeMillis()))) {
                        fetchPending = false;
                        addCloudRectsToday(begin, end, info);
                        addCloudAlarmRects(begin, end, cloudInfos);
                    } else {
                        long mSystemTime = System.currentTimeMillis();
                        addCloudRects(begin, end, info);
                        addCloudAlarmRects(begin, end, cloudInfos);
                        if (cloudPlayBackActivity && info.size() > 0 && !alarmPushed) {
                            Message msg = handler.obtainMessage();
                            msg.what = 101;
                            msg.obj = info.get(info.size() - 1).getStartTime();
                            handler.sendMessageDelayed(msg, 1000L);
                        }
                        new StringBuilder().append("performAddCloudSearchFiles:")
                                .append(System.currentTimeMillis() - mSystemTime);
                    }
                    // In playback mode an empty day shows a tip, searches twelve hours around the
                    // centre and returns to real time; otherwise the timeline scrolls to
                    // remoteBeginMs and plays from there.
                    if (playBackMode) {
                        playBackMode = false;
                        new StringBuilder().append("downIndexSuc:performAddCloudSearchFiles begin ")
                                .append(TimeFormatUtil.formatSeconds(begin.toMillis(false) / 1000L)).append("end")
                                .append(TimeFormatUtil.formatSeconds(end.toMillis(false) / 1000L));
                        if (info.size() == 0) {
                            BindLogger.showTip(activity, R.string.recoed_searching_result_none);
                            Time start = new Time();
                            Time end2 = new Time();
                            long centerTime = timeLineView.getCenterTime().toMillis(false);
                            start.set(centerTime - 12 * 60 * 60 * 1000);
                            end2.set(centerTime + 12 * 60 * 60 * 1000);
                            beginSearchTask(start, end2);
                            onEnterRealplay();
                        } else {
                            Time tempT = new Time();
                            tempT.set(remoteBeginMs);
                            timeLineView.scrollToTime(tempT);
                            playCloudBackAt(tempT);
                        }
                    }

                } else {
                    new StringBuilder().append("List<XmRemoteFile> info is null:").append(DateFormatUtil.formatDay(begin.toMillis(false)));
                    cloudSearchedMap.put(DateFormatUtil.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
                    addCloudRects(begin, end, null);
                    addCloudAlarmRects(begin, end, null);
                    new StringBuilder().append("mCloudSearchedMap.put: key=").append(DateFormatUtil.formatDay(begin.toMillis(false)))
                            .append(", value.size=0");
                }
            } else {
                new StringBuilder().append("cloudInfos is null:").append(DateFormatUtil.formatDay(begin.toMillis(false)));
                cloudSearchedMap.put(DateFormatUtil.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
                addCloudRects(begin, end, null);
                addCloudAlarmRects(begin, end, null);
                new StringBuilder().append("mCloudSearchedMap.put: key=").append(DateFormatUtil.formatDay(begin.toMillis(false)))
                        .append(", value.size=0");
            }
        } else {
            new StringBuilder().append("indexFile is not exists").append(DateFormatUtil.formatDay(begin.toMillis(false)));
            cloudSearchedMap.put(DateFormatUtil.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
            addCloudRects(begin, end, null);
            addCloudAlarmRects(begin, end, null);
            new StringBuilder().append("mCloudSearchedMap.put: key=").append(DateFormatUtil.formatDay(begin.toMillis(false)))
                    .append(", value.size=0");
        }
        if (cloudSearchedMap.get(DateFormatUtil.formatDay(begin.toMillis(false))) == null) {
            cloudSearchedMap.remove(DateFormatUtil.formatDay(begin.toMillis(false)));
            new StringBuilder().append("mCloudSearchedMap.remove::::").append(DateFormatUtil.formatDay(begin.toMillis(false)));
        }
    }

    /**
     * Set by jumpToTime and switchToCloudStore, and cleared by its first consumer. On cloud it
     * keeps the given begin instead of the centre, and lets a cached day finish at once with
     * message 100. On the TF file-list path it widens the search to begin's whole day.
     */
    boolean forceSearch = false;

    /**
     * Searches today with the current storage flags unchanged; used for store states 104 and 105.
     */
    private void initStoreDefault() {
        fetchPending = true;
        mRemoteFiles.clear();
        Time begin = dayStartTime(System.currentTimeMillis());
        Time end = getDayEnd(begin);
        timeLineView.clearAll();
        activity.showLoading();
        beginSearchTask(begin, end);
    }

    /**
     * use server interface to download the index file.
     *
     * @param filName        ,day key of the index file.
     * @param absolutePath   ,absolute path to save the index file.
     * @param nameWithoutKey ,directory of the index file.
     * @param begin          ,begin of the searched day.
     * @param end            ,end of the searched day.
     * @param dnsServer      ,dns server.
     */
    final void downloadCloudFile(final String filName, final String absolutePath, final String nameWithoutKey,
                                 final Time begin, final Time end, final Time center, String dnsServer) {
        // Reads credentialInfo, so CloudCredentialListener.onSuc must have set it first; that
        // listener and retryCloudDownload are the callers shown.
        new StringBuilder().append("XmTimeLineFragment==credentialInfo== lose_time:")
                .append(credentialInfo.getCredential_lose_time()).append(",start_time:").append(credentialInfo.getEffective_video_start_time())
                .append(",end_time:").append(credentialInfo.getEffective_video_end_time()).append(",Device_id:")
                .append(credentialInfo.getDevice_id());
        Logger.log("PwLog", "==credentialInfo== lose_time:" + credentialInfo.getCredential_lose_time() + ",start_time:" + credentialInfo.getEffective_video_start_time()
                + ",end_time:" + credentialInfo.getEffective_video_end_time() + ",Device_id:" + credentialInfo.getDevice_id());
        // The object name is the day key, a slash, and the key FileKeyUtil derives from the day
        // key.
        String cloudFileName = filName + "/" + FileKeyUtil.getKey(filName);
        Logger.log("PwLog", "QQQQQ mCameraId:" + cameraId + ", credentialInfo:" + credentialInfo.getCloud_provider_id()
                + ", cloudFileName:" + cloudFileName + ", indexPath:" + absolutePath);
        new StringBuilder().append("QQQQQ mCameraId:").append(cameraId).append(", credentialInfo:")
                .append(credentialInfo.getCloud_provider_id()).append(", cloudFileName:").append(cloudFileName)
                .append(", indexPath:").append(absolutePath).append(", dns:").append(dnsServer);
        xmSystem.xmDowncloudFile(cameraId, credentialInfo, cloudFileName, absolutePath, dnsServer, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                new StringBuilder().append("AAAAA XmTimeLineFragment xmDowncloudIndex errCode:").append(err.errCode);
                Logger.log("PwLog", "QQQQQ xmDowncloudFile is onErr!" + "===============================" + err.errCode);
                // Error 60001 takes the success route. Other errors are retried twice through
                // cloudErrorCount, using the login country's DNS server, and errors 6 and 7
                // refresh the login country first. A third failure resets the count and ends in
                // onCloudDownloadFailed; success resets the count as well.
                if (err.errCode == 60001L) {
                    onCloudDownloadSuccess(absolutePath, nameWithoutKey, begin, end);
                } else if (cloudErrorCount < 2) {
                    ++cloudErrorCount;
                    if (err.errCode == 6L || err.errCode == 7L) {
                        LoginCountryUtil.refreshCountry(activity, xmSystem.xmGetUserLoginCountry());
                    }
                    retryCloudDownload(filName, absolutePath, nameWithoutKey, begin, end, center,
                            LoginCountryUtil.getDnsServer(activity, xmSystem.xmGetUserLoginCountry()));
                } else {
                    cloudErrorCount = 0;
                    onCloudDownloadFailed(absolutePath, nameWithoutKey, begin, end);
                }
            }

            @Override
            public void onSuc() {
                cloudErrorCount = 0;
                onCloudDownloadSuccess(absolutePath, nameWithoutKey, begin, end);
            }
        });
    }

    /**
     * Saves TF as store type 0, clears the files and the drawing, sets the TF sign colour and
     * searches the whole of today. Unlike the cloud switch, it leaves forceSearch alone.
     */
    private void switchToTfStore() {
        StorageUtil.setStoreType(activity, cameraId, 0);
        supportsCloud = false;
        supportsTf = true;
        updateStoreColors();
        initialStoreType = 0;
        fetchPending = true;
        mRemoteFiles.clear();
        final Time begin = dayStartTime(System.currentTimeMillis());
        final Time end = getDayEnd(begin);
        timeLineView.clearAll();
        timeLineView.setSignColor(Color.argb(153, 99, 184, 255));
        activity.showLoading();
        beginSearchTask(begin, end);
    }

    // joins alarm files that follow each other into pieces of at most alarmMergeSeconds
    private List<XmAlarmFile> mergeAlarmFiles(List<XmAlarmFile> info) {
        List<XmAlarmFile> validFiles = new ArrayList<>();
        XmAlarmFile currentAlarmFiles = new XmAlarmFile();
        for (int i = 0; i < info.size(); i++) {
            // A start time of 0 marks the current piece as still empty.
            if (currentAlarmFiles.getStartTime() == 0) {
                currentAlarmFiles.setStartTime(info.get(i).getStartTime());
                currentAlarmFiles.setEndTime(info.get(i).getEndTime());
            } else {
                // Take 10:00–10:04, 10:04–10:08 and 10:08–10:12. They join into one piece from
                // 10:00 to 10:12, 720 s long, because each start matches the piece's end and the
                // piece was under 600 s before the last join. A fourth file then opens a new
                // piece, and any gap always opens one.
                if (currentAlarmFiles.getEndTime() - currentAlarmFiles.getStartTime() >= alarmMergeSeconds) {
                    validFiles.add(currentAlarmFiles);
                    currentAlarmFiles = new XmAlarmFile();
                    currentAlarmFiles.setStartTime(info.get(i).getStartTime());
                    currentAlarmFiles.setEndTime(info.get(i).getEndTime());
                } else {
                    if (currentAlarmFiles.getEndTime() == info.get(i).getStartTime())
                        currentAlarmFiles.setEndTime(info.get(i).getEndTime());
                    else {
                        validFiles.add(currentAlarmFiles);
                        currentAlarmFiles = new XmAlarmFile();
                        currentAlarmFiles.setStartTime(info.get(i).getStartTime());
                        currentAlarmFiles.setEndTime(info.get(i).getEndTime());
                    }
                }
            }
        }
        // The open piece is always added, even for an empty input.
        validFiles.add(currentAlarmFiles);
        return validFiles;
    }

    /**
     * get file time from the file path,indeed is get from it's file name.
     */
    private Time parseFileTime(String filePath) {
        // Takes StringUtils.tail of the file name with 5, parses it with DateFormatUtil.parse as
        // seconds and returns that moment, or null when parsing fails.
        File file = new File(filePath);
        String indexName = file.getName();
        String lastTitle = StringUtils.tail(indexName, 5);
        long timeStamp = 0;
        try {
            timeStamp = DateFormatUtil.parse(lastTitle) * 1000L;
            Time rt = new Time();
            rt.set(timeStamp);
            return rt;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * In playBackMode it overwrites the given Time with remoteBeginMs, scrolls there and fetches
     * 1.6 s later; otherwise it fetches at once.
     */
    private void loadRemoteFilesAt(final Time center) {
        if (playBackMode) {
            activity.showLoading();
            center.set(remoteBeginMs);
            timeLineView.scrollToTime(center);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchCloudIndexAt(center);
                }
            }, 1600L);
        } else {
            fetchCloudIndexAt(center);
        }

    }

    /**
     * When the day is today and fetchPending is set, it hides loading and still downloads again.
     * Any other day already in cloudSearchedMap only hides loading, and with forceSearch also
     * queues message 100. While a fetch runs, the newest centre waits in pendingCenterTime and is
     * loaded a second after the running task ends.
     */
    private void fetchCloudIndexAt(final Time center) {
        if (DateFormatUtil.formatDay(center.toMillis(false))
                .equals(DateFormatUtil.formatDay(System.currentTimeMillis())) && fetchPending) {
            activity.hideLoading();
        } else if (cloudSearchedMap.containsKey(DateFormatUtil.formatDay(center.toMillis(false)))) {
            if (forceSearch) {
                activity.hideLoading();
                forceSearch = false;
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 1000L);
                return;
            }
            new StringBuilder().append("mCloudSearchedMap.containsKey:::::").append(DateFormatUtil.formatDay(center.toMillis(false)));
            activity.hideLoading();
            return;
        }
        if (cloudFetchTask != null && !cloudFetchTask.isDone()) {
            pendingCenterTime = center;
            return;
        }
        cloudFetchTask = ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final Time time = new Time();
                Time end = new Time();
                String key = DateFormatUtil.formatDay(center.toMillis(false));
                // The downloaded index covers the whole calendar day of center, from 00:00:00 to
                // 23:59:59.
                time.set(0, 0, 0, center.monthDay, center.month, center.year);
                end.set(59, 59, 23, center.monthDay, center.month, center.year);

                String indexName = FileKeyUtil.getKey(key);
                // An empty key from FileKeyUtil means no download and no map entry for that day.
                if (!TextUtils.isEmpty(indexName)) {
                    String relativePath = PathBuilder.getCloudDir(xmSystem.xmGetCurAccount().getmUsername(), cameraId, key) + File.separator;
                    final String absolutePath = relativePath + indexName;
                    getCloudCredentialBeforeDownload(key, absolutePath, relativePath, time, end, center, false);
                }
                if (pendingCenterTime != null) {
                    scheduleRemoteLoad(pendingCenterTime);
                    pendingCenterTime = null;
                }
                cloudFetchTask = null;
            }
        });
    }

    /**
     * The argument becomes the listener's retry count. Starting at 0, the error paths retry with 1
     * and then 2, so the camera is asked at most three times before TF is chosen.
     */
    final void checkCameraVersion(int camera) {
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new CameraVersionListener(this, camera));
    }

    /**
     * Shown only when no PwInfoDialog is on screen; its single OK button just closes it.
     */
    private void showNoTfCardCloudDialog() {
        if (pwDialog == null || !pwDialog.isShowing()) {
            pwDialog = new PwInfoDialog(activity);
            pwDialog.setContent(R.string.no_tf_card_use_cloud);
            pwDialog.hideCancelButton();
            pwDialog.setOkText(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                }
            });
            pwDialog.setCancelable(false);
            pwDialog.show();
        }
    }

    /**
     * Same guard as above, but here OK leads to the purchase check.
     */
    private void showNoTfCardBuyDialog() {
        if (pwDialog == null || !pwDialog.isShowing()) {
            pwDialog = new PwInfoDialog(activity);
            pwDialog.setContent(R.string.no_tf_card_suggest_buy_cloud);
            pwDialog.hideCancelButton();
            pwDialog.setOkText(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    checkCloudPurchase(cameraId);
                }
            });
            pwDialog.setCancelable(false);
            pwDialog.show();
        }
    }

    /**
     * Continues after the player disconnects; returns false when nothing has been played yet. For
     * a file from 10:00 to 10:10 with the centre at 10:03, playback resumes at 10:04 through a
     * copy whose start Time is moved while its name, path, original long times and size stay the
     * same. Otherwise the file after mLastFile is used.
     */
    public boolean handlePlaybackDisconnect() {
        if (mLastFile != null) {
            long center = timeLineView.getCenterTime().toMillis(false);
            new StringBuilder().append("CenterTime onPlaybackDisconnect centerTime: ").append(TimeFormatter.format(center));
            new StringBuilder().append("CenterTime onPlaybackDisconnect mLastFile.getStartTimeLong(): ")
                    .append(TimeFormatter.format(mLastFile.getStartTimeLong()));
            new StringBuilder().append("CenterTime onPlaybackDisconnect mLastFile.getEndTimeLong(): ")
                    .append(TimeFormatter.format(mLastFile.getEndTimeLong()));
            // resume one minute after the center when the file still lasts longer than that
            if ((mLastFile.getEndTimeLong() - mLastFile.getStartTimeLong() > 1 * 60 * 1000)
                    && (mLastFile.getEndTimeLong() - center) > 1 * 60 * 1000) {
                long startC = center + 1 * 60 * 1000;
                new StringBuilder().append("CenterTime onPlaybackDisconnect mLastFile.getEndTimeLong() + 2: ")
                        .append(TimeFormatter.format(startC));

                Time start = new Time();
                start.set(startC);
                XmRemoteFile tempFile = new XmRemoteFile(mLastFile.getFileName(), mLastFile.getFilePath(), start, mLastFile.getEndTime(),
                        mLastFile.getStartTimeLong(), mLastFile.getEndTimeLong(), mLastFile.getFileSize());
                playFileOrRealplay(tempFile, false);
            } else {
                XmRemoteFile file = findNextAfter(mLastFile);
                playFileOrRealplay(file, false);
            }
            return true;
        }
        return false;
    }

    private ThreadUtils.Task cloudPlayTask = null;

    /**
     * Starts playback off the main thread and returns false while an earlier start is still
     * running, so quick repeats are dropped. Cloud plays from the centre; TF seeks inside the file
     * found there.
     */
    public boolean startCloudFilePlayAt(final Time timeBegin, final Time timeEnd, final long centerMillis) {
        if (cloudPlayTask != null && !cloudPlayTask.isDone()) {
            return false;
        }

        cloudPlayTask = ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (supportsCloud) {
                    final Time tempCenter = new Time();
                    tempCenter.set(centerMillis);
                    playCloudBackAt(tempCenter);
                } else
                    playTfFileBackAt(timeBegin, timeEnd, centerMillis);
                cloudPlayTask = null;
            }
        });

        return true;
    }

    /**
     * Plays the file covering center and every later stored file, sorted by start. If no file
     * covers center, onNoFile picks the next file or real time.
     */
    public void playCloudBackAt(final Time center) {
        final XmRemoteFile file = getCloudRemoteFile(center);
        if (file != null) {
            List<XmRemoteFile> files = collectPlayList(file);
            if (mFileTimeComparator != null) {
                Collections.sort(files, mFileTimeComparator);
                playbackCallback.playFileList(files);
            }
        } else {
            onNoFile(center);
        }
    }

    /**
     * Seeks to the centre's offset in percent, held to 0..100: a file from 10:00 to 10:20 with the
     * centre at 10:05 gives 300000 / 1200000 × 100 = 25. mLastFile is set so that completion and
     * disconnect continue from here. Finding no file leads to onNoFile.
     */
    public void playTfFileBackAt(Time timeBegin, Time timeEnd, long centerMillis) {
        new StringBuilder().append("CenterTime playTFFileBackAtPositionTime mCenterTimeMs: ").append(TimeFormatter.format(centerMillis));
        Logger.log("PwLog", "===playTFFileBackAtPositionTime===,mCenterTimeMs:" + centerMillis);
        Time center = new Time();
        center.set(centerMillis);
        final XmRemoteFile file = getCloudRemoteFile(center);
        if (file != null && playbackCallback != null) {
            Time xmTime = file.getEndTime();
            long duration = xmTime.toMillis(false) - file.getStartTime().toMillis(false);
            int pos = (int) ((float) (centerMillis - file.getStartTime().toMillis(false)) * 1.0f / (float) (duration) * 100.0f);
            if (pos < 0)
                pos = 0;
            if (pos > 100)
                pos = 100;
            Logger.log("PwLog", "===playTFFileBackAtPositionTime===,file:" + file.getStartTime() + "," + file.getEndTime() + ",,,pos:" + pos);
            playbackCallback.seekFile(file, pos);
            mLastFile = file;
            new StringBuilder().append("CenterTime mLastFile(2) mLastFile.getStartTimeLong(): ")
                    .append(TimeFormatter.format(mLastFile.getStartTimeLong())).append(", mLastFile.getEndTimeLong: ")
                    .append(TimeFormatter.format(mLastFile.getEndTimeLong()));
        } else {
            onNoFile(center);
        }
    }

    /**
     * Releases the player unless playback mode is on or no callback is set.
     */
    public void stopCamera() {
        Logger.log("PwLog", "stopCamera");
        if (playbackCallback != null && !playBackMode)
            playbackCallback.release();
    }

    @Override
    protected void onQueueIdle() {
        // Refreshes the store selector when the base class reports the queue idle, except on a
        // screen opened straight into playback.
        if (!playBackOnStart) {
            updateStoreVisibility();
        }
    }

    /**
     * Hides the selector for cloud playback, for owner type 1 or for a local account. Otherwise it
     * asks the server for the store state and applies it on the UI thread, keeping it in
     * storeState for the button handlers. A failed query changes nothing.
     */
    private void updateStoreVisibility() {
        if (cloudPlayBackActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLayout.setVisibility(View.GONE);
                }
            });
            return;
        }

        if (isOwnerDevice()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLayout.setVisibility(View.GONE);
                }
            });
            return;
        }
        if (xmSystem.xmGetCurAccount().isLocal()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLayout.setVisibility(View.GONE);
                }
            });
            return;
        }

        StoreStateChecker.queryStoreState(cameraId, new OnXmListener<Integer>() {
            @Override
            public void onErr(XmErrInfo err) {

            }

            @Override
            public void onSuc(final Integer info) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        storeState = info;
                        applyStoreState(info);
                    }
                });
            }
        });
    }

    /**
     * Starts or stops timerTask; while it runs, its ticks move the centre forward a minute and
     * flag today's refresh.
     */
    public void setTimelineCenterTimeUpdate(boolean enable) {
        Logger.log("PwLog", "setTimelineCenterTimeUpdate :" + enable + ", " + Logger.callPosInfo());

        if (enable) {
            timerTask.start(60000L, true);
        } else {
            timerTask.stop();
        }
    }

    public void setTimelineTouchable(boolean enable) {
        if (timeLineView != null)
            timeLineView.setTouchable(enable);
    }

    /**
     * Opens the calendar on the day of centerSeconds.
     */
    private void showDatePicker() {
        Date selectDate = new Date(centerSeconds * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectDate);
        showCalendarPopup(calendar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    private boolean cameraOnline;
    private int storeState;

    /**
     * Event types 10 and 13 are handled; the rest are ignored.
     */
    @Override
    public void onFileReadEvent(XmFileReadEvent ev) {
        Logger.info("onFileReadEvent" + ev.getmEventType());
        switch (ev.getmEventType()) {
            case 10:
                // the cloud file was read to its end
                stopCloudFilePlayback();
                // The time in the last file's name is the point from which onNoFile looks for the
                // next recording. A null from parseFileTime leads to real time outside playback
                // mode.
                onNoFile(parseFileTime(ev.getmLastFileName()));
                break;
            case 13:
                // the playing file moved on, follow it on the timeline at most every 100 ms
                if (controlling)
                    return;
                final Time cur = parseFileTime(ev.getmNextExitFileName());
                // With events arriving 40 ms apart, only every third one scrolls, because a scroll
                // needs at least 100 ms since the last one.
                if (System.currentTimeMillis() - lastFileEventMs >= 100L) {
                    lastFileEventMs = System.currentTimeMillis();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            timeLineView.scrollToTime(cur);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pairs a time range with the file it came from. In merged lists the range may span several
     * files while remoteFile is the last one merged; in mRemoteFiles the range is the file's own.
     */
    private class TimeRectEntry {
        public Time startTime;
        public Time endTime;
        public XmRemoteFile remoteFile;

        TimeRectEntry() {
        }

        TimeRectEntry(Time startTime, Time endTime, XmRemoteFile remoteFile) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.remoteFile = remoteFile;
        }
    }

    /**
     * Time of the last scroll caused by a file-read event, used for the 100 ms limit.
     */
    private long lastFileEventMs = 0L;

    public void clearTipText() {
        if (timeLineView != null)
            timeLineView.setTipStr("");
    }

    /**
     * A nonzero provider id stores the order, which turns on the retention cutoff in the cloud
     * merges. Provider 0 together with owner type 0 and an order start of -1 falls back to TF.
     * Errors change nothing.
     */
    private void updateCloudOrderInfo() {
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onErr(final XmErrInfo err) {
                new StringBuilder().append("AAAAA XmTimeLineFragment1 -> xmUpdateCloudInfoFromServer1 onErr:").append(err.errCode);
            }

            @Override
            public void onSuc(XmCloudeOrderInfo info) {
                new StringBuilder().append("TESTcloud AAAAA XmTimeLineFragment1 -> xmUpdateCloudInfoFromServer1 onSuc:")
                        .append(info.getCloud_provider_id());
                Logger.logDebug("AAAAAEEEEEE", "TESTcloud XmCloudeOrderInfo:" + info.getCloud_provider_id() + "," + info.getOrder_start_time() + "," + info.getOrder_end_time());
                if (info.getCloud_provider_id() != 0) {
                    mCloudeOrderInfo = info;
                } else {
                    XmDevice device = xmSystem.xmFindDevice(cameraId);
                    if (device != null && device.getmOwnerType() == 0) {
                        if (info.getOrder_start_time() == -1) {
                            supportsTf = true;
                            supportsCloud = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Entry point for every search. On cloud, begin is replaced by the centre unless forceSearch
     * is set, end is not used, and owner type 1 only draws an empty day. On TF, an offline camera
     * gets a toast and the screen goes back after two seconds, and a missing device stops the
     * search. Owner type 1 draws empty ranges, and playback mode searches around the playback
     * window.
     */
    private void beginSearchTask(Time start, final Time end) {
        new StringBuilder().append("SSSSS ===beginSearchTask=== beginTime=").append(TimeFormatUtil.formatTime(start))
                .append(",endtime=").append(TimeFormatUtil.formatTime(end)).append(",getCallPosInfo=").append(Logger.callPosInfo());
        if (alarmType == 1)
            supportsCloud = true;
        else if (alarmType == 2)
            supportsCloud = false;
        if (supportsCloud) {
            if (!forceSearch) {
                start = timeLineView.getCenterTime();
            }
            if (isOwnerDevice()) {
                final Time centerTime = timeLineView.getCenterTime();
                final Time dayBegin = new Time();
                final Time dayEnd = new Time();
                dayBegin.set(0, 0, 0, centerTime.monthDay, centerTime.month, centerTime.year);
                dayEnd.set(59, 59, 23, centerTime.monthDay, centerTime.month, centerTime.year);
                addCloudRects(dayBegin, dayEnd, null);
                addCloudAlarmRects(dayBegin, dayEnd, null);
                activity.hideLoading();
                return;
            }
            loadRemoteFilesAt(start);
        } else {
            if (!cameraOnline) {
                activity.hideLoading();
                BindLogger.showToast(activity, R.string.camera_is_not_online);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 2000L);
                return;
            }
            final XmDevice mXmDevice = xmSystem.xmFindDevice(cameraId);
            if (mXmDevice != null) {
                if (isOwnerDevice()) {
                    addTimeRects(start, end, null);
                    addTfAlarmRects(start, end, null);
                    activity.hideLoading();
                    return;
                }
                if (playBackMode) {
                    // search four hours around the requested playback range
                    Time begin = new Time();
                    Time stop = new Time();
                    Time tempTime = new Time();
                    // With remoteBeginMs at 10:00 and remoteEndMs at 10:30, the search runs from
                    // 06:00 to 14:30.
                    begin.set(remoteBeginMs - 4 * 60 * 60 * 1000);
                    stop.set(remoteEndMs + 4 * 60 * 60 * 1000);
                    tempTime.set(remoteBeginMs);
                    searchDeviceFiles(begin, stop);
                } else {
                    searchDeviceFiles(start, end);
                }
            }
        }
    }

    /**
     * Centre that arrived while a cloud fetch was running; that task loads it and clears it at its
     * end.
     */
    private Time pendingCenterTime = null;

    /**
     * Runs beginSearchTask after delay milliseconds on handler, so the queue clearing in
     * onCtrlBegin, onNoFile and jumpToTime also cancels it.
     */
    final void searchAfterDelay(final Time begin, final Time end, long delay) {
        new StringBuilder().append("handleSearchAfter(final Time begin,final Time end,long delay):begin ")
                .append(Logger.callPosInfo());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginSearchTask(begin, end);
            }
        }, delay);
    }

    /**
     * Orders files by start time, ascending. It returns the sign of the difference rather than
     * casting the difference, so a gap beyond int range still sorts correctly.
     */
    private class RemoteFileTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            XmRemoteFile file1 = (XmRemoteFile) lhs;
            XmRemoteFile file2 = (XmRemoteFile) rhs;
            long diff = file1.getStartTime().toMillis(false) - file2.getStartTime().toMillis(false);
            if (diff > 0)
                return 1;
            else if (diff < 0)
                return -1;
            return 0;
        }
    }

    /**
     * In playback mode it scrolls to remoteBeginMs first and asks one second later.
     */
    private void searchDeviceFiles(final Time begin, final Time end) {
        if (playBackMode) {
            Time tempTime = new Time();
            tempTime.set(remoteBeginMs);
            timeLineView.scrollToTime(tempTime);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestRemoteFileList(begin, end);
                }
            }, 1000L);
        } else {
            requestRemoteFileList(begin, end);
        }
    }

    /**
     * The camera version decides, in RemoteFileQueryListener, between the index search and the
     * file list.
     */
    private void requestRemoteFileList(final Time begin, final Time end) {
        new StringBuilder().append("SSSSS ===getRemoteDeviceFileList=== beginTime=").append(TimeFormatUtil.formatTime(begin))
                .append(",endtime=").append(TimeFormatUtil.formatTime(end)).append(",getCallPosInfo=").append(Logger.callPosInfo());
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new RemoteFileQueryListener(begin, end));
    }

    /**
     * Asks the SDK for a cloud credential for center's time and passes refresh through unchanged.
     * The listener carries the paths on to downloadCloudFile.
     */
    final void getCloudCredentialBeforeDownload(String filName,
                                                String absolutePath,
                                                String nameWithoutKey,
                                                Time time,
                                                Time end,
                                                Time center,
                                                boolean refresh) {
        Logger.log("PwLog", "TESTcloud =====getCloudCredentialInfoBeforeDown=====:" + center.toString() + ",int:" + (int) (center.toMillis(false) / 1000L));
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(
                new CloudCredentialListener(filName, absolutePath, nameWithoutKey, time, end, center),
                center,
                refresh);
    }

    /**
     * Marks today's refresh and searches today from midnight to 23:59:59.
     */
    private void searchToday() {
        fetchPending = true;
        Time begin = dayStartTime(System.currentTimeMillis());
        Time end = getDayEnd(begin);
        beginSearchTask(begin, end);

    }

    /**
     * Midnight of millis' local day: 14:35:20 gives 00:00:00 of the same day.
     */
    private Time dayStartTime(long millis) {
        Time rt = new Time();
        rt.set(millis);
        rt.set(0, 0, 0, rt.monthDay, rt.month, rt.year);
        return rt;
    }

    /**
     * Consecutive download failures in downloadCloudFile; reset on success and after giving up.
     */
    private int cloudErrorCount;

    /**
     * Set from an order with a nonzero provider id. The second '|' field of its config gives the
     * retention days used by the cloud merges.
     */
    XmCloudeOrderInfo mCloudeOrderInfo;

    /**
     * Undoes the SDK registrations from onCreate and the controller listeners from onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        XmSdkManager.getInstance().xmGetSysEventDistributor().unregisterOnPlaybackCompleteListener(this);
        XmSdkManager.getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(netTfIndexListener);
        if (fileController != null) {
            fileController.unregisterFileReadListener(this);
            fileController.unregisterOnCloudFileDownListener();
        }
    }

    /**
     * findViews runs first because the following lines use timeLineView. The intent extras read
     * below feed checkShowCloudOrTf and the first searches.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        device = xmSystem.xmFindDevice(cameraId);
        rootView = view;
        timeLineView.setOnEnterNosignZoneListener(this);
        timeLineView.setOnEnterRealTimeListener(this);
        timeLineView.setOnEnterPlaybackListener(this);
        timeLineView.setOnEnterNoFilePointListener(this);
        timeLineView.setOnCtrlLifeListener(this);
        timeLineView.setOnScrollToTimeEndListener(this);
        timeLineView.setOnInitTimeFinishListener(new OnInitTimeFinishListener() {
            @Override
            public void onInitTimeFinish() {
                new StringBuilder().append("onViewCreated OnInitTimeFinishListener onInitTimeFinish:begin ")
                        .append(Logger.callPosInfo());
                initTimeView();
            }
        });
        timeLineView.setCannotGotoColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_translucent));
        guideHelper = new GuideHelper((BaseActivity) getActivity());
        timeLineView.setOnDrawFinishListener(new OnDrawFinishListener() {
            @Override
            public void onDrawFinish() {
                new StringBuilder().append("onViewCreated OnTimeLineViewDrawFinishListener onDrawFinish:begin ")
                        .append(Logger.callPosInfo());
                // Clearing the listener makes storage detection start only once, after the first
                // draw.
                timeLineView.setOnDrawFinishListener(null);
                // A negative camera id skips detection; owner type 1 skips it as well.
                if (cameraId < 0) return;

                if (!isOwnerDevice()) {
                    updateCloudOrderInfo();
                    checkShowCloudOrTf();
                }

            }
        });
        timeLineView.setOnFirstTimeRectDrawedListener(new OnFirstTimeRectDrawedListener() {
            @Override
            public boolean onFirstTimeRectDrawed(final RectF rect, TimeRect timeRect) {
                new StringBuilder().append("onViewCreated OnFirstTimeRectDrawedListener onFirstTimeRectDrawed:begin ")
                        .append(Logger.callPosInfo());
                // Without playback permission, no guide is shown and false is returned.
                if (!xmSystem2.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                    return false;
                }
                if (firstDrawPending) {
                    firstDrawPending = false;
                }

                new StringBuilder().append("onFirstTimeRectDrawed rect.left: ").append(rect.left).append(", rect.right")
                        .append(rect.right);

                // show the timeline guide once for a visible rect of at least ten minutes
                if (rect.left > 0 && rect.right <= ((View) timeLineView).getMeasuredWidth() &&
                        timeRect.endTime.toMillis(false) - timeRect.startTime.toMillis(false) >= 600 * 1000) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity act = (BaseActivity) getActivity();
                            // The guide flag is kept on the activity, so the guide appears only
                            // once; guideShown also guards against repeats within this fragment.
                            if (!guideShown && !act.getGuideFlag("TimelineGuide", false)) {
                                act.setGuideFlag("TimelineGuide", true);
                                guideShown = true;
                                HighLight highLight = act.getHighLight();
                                final int screenWidth = ScreenUtils.getScreenMetrics(activity).width;
                                // If the rect's centre is on the left half of the screen, the left
                                // layout is used, offset from the right edge; otherwise the right
                                // layout is used, offset from the left.
                                if ((rect.left + rect.width() / 2) <= screenWidth / 2) {
                                    highLight.setRootView(act.findViewById(R.id.play_root_container))
                                    .addGuide(R.id.play_timeline, rect, R.layout.hight_timeline_guide_left, new HighLight.HighLightPositioner() {
                                        @Override
                                        public void position(float x, float y, RectF screenRect, HighLight.HighLightOffset offset) {
                                            offset.offsetRight = screenWidth - x - screenRect.width() / 2;
                                            offset.offsetTop = y + screenRect.height();
                                        }
                                    });
                                } else {
                                    highLight.setRootView(act.findViewById(R.id.play_root_container))
                                    .addGuide(R.id.play_timeline, rect, R.layout.hight_timeline_guide_right, new HighLight.HighLightPositioner() {
                                        @Override
                                        public void position(float x, float y, RectF screenRect, HighLight.HighLightOffset offset) {
                                            offset.offsetLeft = x + screenRect.width() / 2;
                                            offset.offsetTop = y + screenRect.height();
                                        }
                                    });
                                }
                                highLight.show();
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        Intent intent = getActivity().getIntent();
        try {
            remoteBeginMs = intent.getLongExtra("RemoteBeginTime", 0L);
            remoteEndMs = intent.getLongExtra("RemoteEndTime", 0L);
            if (intent.getBooleanExtra("NeedPlayCloud", false))
                initialStoreType = 1;
            cloudPlayBackActivity = intent.getBooleanExtra("CloudPlayBackActivity", false);
            v2DevicePlay = intent.getBooleanExtra("V2DevicePlayActivity", false);
            needSwitchToCloud = intent.getBooleanExtra("NeedPlayCloud", false);
            needSwitchToTf = intent.getBooleanExtra("NeedPlayTfCard", false);
            // playBackOnStart keeps the original value for onQueueIdle after the first result
            // clears playBackMode.
            playBackOnStart = playBackMode = intent.getBooleanExtra("NeedPlayBack", false);
            fromAlarm = intent.getBooleanExtra("from_alarm", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The controller is created and given the camera id only once, but the listeners are
        // registered on every view creation.
        if (fileController == null) {
            fileController = xmSystem.xmGetFilePlayController();
            fileController.setCurCameraId(cameraId);
        }
        fileController.registerFileReadListener(this);
        fileController.registerOnCloudFileDownListener(this);
        initHandler();
        findViewAndBindClick(R.id.vSelectTime);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Picking a date needs playback permission; without it, only a toast appears.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.vSelectTime) {
            if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                BindLogger.showToast(activity, R.string.you_do_not_have_this_permission);
                return;
            }
            showDatePicker();
        }
    }

    /**
     * End of a scroll: controlling is cleared so file-read events may scroll again, and the label
     * and centerSeconds take the end time.
     */
    @Override
    public void onScrollToTimeEnd(final Time endTime) {
        controlling = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long centerMs = endTime.toMillis(false);
                timeText.setText(DateFormatUtil.formatTime(centerMs));
                centerSeconds = centerMs / 1000L;
            }
        });
    }

    /**
     * For cloud playback it recentres and stops, with no null check and no search. Otherwise the
     * player stops unless playback mode is on, cloud storage searches today again, and the store
     * selector is refreshed.
     */
    @Override
    public void onEnterRealplay() {
        Logger.log("PwLog", "onEnterRealplay");
        if (cloudPlayBackActivity) {
            timeLineView.resetCenter();
            playbackCallback.stopPlayback();
            return;
        }
        if (playbackCallback != null && !playBackMode) {
            timeLineView.resetCenter();
            playbackCallback.stopPlayback();
        }
        if (supportsCloud) {
            searchToday();
        }
        updateStoreVisibility();
    }

    /**
     * Scrolling into an empty zone searches it, but only after storage detection has released the
     * permit, and only for a local account, cloud playback, a set alarmType or an applied store
     * state. The permit is returned straight away.
     */
    @Override
    public void onEnterNoSignZone(final Time timeBegin, final Time timeEnd) {
        new StringBuilder().append("XmTimeLineFragment onEnterNoSignZone:  timeBegin:").append(TimeFormatUtil.formatTime(timeBegin))
                .append("timeEnd").append(TimeFormatUtil.formatTime(timeEnd)).append("isSupportCloud: ").append(supportsCloud)
                .append("isSupportTf: ").append(supportsTf);
        new StringBuilder().append("scrollchufa onEnterNoSignZone: timeBegin:").append(TimeFormatUtil.formatTime(timeBegin))
                .append("timeEnd").append(TimeFormatUtil.formatTime(timeEnd));
        if (!checkSemaphore.tryAcquire()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEnterNoSignZone(timeBegin, timeEnd);
                }
            }, 1000L);
            return;
        }
        if (xmSystem.xmGetCurAccount().isLocal() || cloudPlayBackActivity || alarmType != 0 || storageStateChecked) {
            beginSearchTask(timeBegin, timeEnd);
        }
        checkSemaphore.release();
    }

    /**
     * True from onCtrlBegin until onCtrlEnd or the end of the scroll; file-read events don't move
     * the timeline meanwhile.
     */
    private boolean controlling = false;

    private boolean seekInProgress = false;

    /**
     * Reached when the centre has no file. Without playback permission, it recentres and returns
     * to real time after a second, with a toast for owner type 1. Otherwise it finds the next file
     * after clicked and seeks to or plays it a second later. Clearing the handler first drops any
     * pending message 100 or delayed search.
     */
    @Override
    public void onNoFile(final Time clicked) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        if (!xmSystem2.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            if (isOwnerDevice()) {
                BindLogger.showToast(activity, R.string.you_do_not_have_this_permission);
            }
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetTimeLineView();
                    onEnterRealplay();
                }
            }, 1000L);
            return;
        }
        final XmRemoteFile nextFile;
        if (clicked == null)
            nextFile = null;
        else {
            Logger.log("PwLog", "findNextRemoteFile :" + clicked.toMillis(false));
            Logger.log("PwLog", "CenterTime onNoFile findNextRemoteFile :" + TimeFormatter.format(clicked.toMillis(false)));
            nextFile = findNextRemoteFile(clicked.toMillis(false));
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playFileOrRealplay(nextFile, false);
            }
        }, 1000L);
    }

    public void resetTimeLineView() {
        timeLineView.resetCenter();
    }

    /**
     * The user has grabbed the timeline: playback pauses and all queued plays and searches are
     * dropped, so none of them runs mid-drag.
     */
    @Override
    public void onCtrlBegin() {
        controlling = true;
        if (playbackCallback != null) {
            playbackCallback.pause();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only events for this camera continue, and only after a file has been played; the next file
     * starts with doPlay true.
     */
    @Override
    public void onPlaybackComplete(XmRemotePlayOver over) {
        if (over.getmCameraId() == cameraId) {
            if (mLastFile != null) {
                playFileOrRealplay(findNextAfter(mLastFile), true);
            }
        }
    }

    /**
     * End of the drag. Owner type 1 gets the no-permission toast and a recentre a second later;
     * otherwise the player is released and the label and centerSeconds take the new centre.
     */
    @Override
    public void onCtrlEnd() {
        controlling = false;
        if (isOwnerDevice()) {
            BindLogger.showToast(activity, R.string.you_do_not_have_this_permission);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeLineView.resetCenter();
                }
            }, 1000L);
            return;
        }
        stopCamera();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long centerMs = timeLineView.getCenterTime().toMillis(false);
                timeText.setText(DateFormatUtil.formatTime(centerMs));
                centerSeconds = centerMs / 1000L;
            }
        });
    }

    public void setTipText(int resId) {
        timeLineView.setTipStr(resId);
    }

    /**
     * Passes the selected range and centre to startCloudFilePlayAt; its false result, while an
     * earlier start is still running, is ignored.
     */
    @Override
    public void onTimeRectSelected(TimeRect timeRect, long centerMillis) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        final Time startTime = timeRect.startTime;
        final Time endTime = timeRect.endTime;
        final long centerTimeMs = centerMillis;
        startCloudFilePlayAt(startTime, endTime, centerTimeMs);
    }

    /**
     * Detaches the five mode and control listeners from the timeline, if the view exists.
     */
    public void unregisterTimeViewListeners() {
        if (timeLineView != null) {
            timeLineView.setOnEnterNosignZoneListener(null);
            timeLineView.setOnEnterRealTimeListener(null);
            timeLineView.setOnEnterPlaybackListener(null);
            timeLineView.setOnEnterNoFilePointListener(null);
            timeLineView.setOnCtrlLifeListener(null);
        }
    }

    /**
     * Returns false when there is no controller or no cloud file is playing; otherwise returns the
     * controller's stop result.
     */
    public boolean stopCloudFilePlayback() {
        if (fileController == null)
            return false;
        if (fileController.isCloudFileplaying()) {
            return fileController.stopCloudFile(filePlayId);
        }
        return false;
    }

    /**
     * Plays the files as one cloud session; an empty list fails at once. It fetches a credential
     * for the first file's start time, hides the selector and stops any running cloud file. The
     * index path is the first file's path with its name removed, and the listener hears success
     * only for a positive play id.
     */
    public void startCloudFilePlay(final List<XmRemoteFile> files, final IXmGlView view, final int cameraId, final OnXmSimpleListener listener) {
        if (files == null || files.size() <= 0) {
            listener.onErr(new XmErrInfo());
            return;
        }
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
            @Override
            public void onErr(XmErrInfo err) {
                listener.onErr(new XmErrInfo());
            }

            @Override
            public void onSuc(XmCloudCredentialInfo info) {
                hideStoreLayout();
                Logger.log("AAAAAEEEEEE", "TESTcloud ==credentialInfo== video_start_time:" + info.getEffective_video_start_time() + ",video_end_time:" + info.getEffective_video_end_time() + ",mFiles.get(0).getStartTime:" + files.get(0).getStartTime());
                backKeyPressed = false;
                if (fileController == null) {
                    fileController = xmSystem.xmGetFilePlayController();
                    fileController.setCurCameraId(cameraId);
                }
                boolean stopSuc = true;
                if (fileController.isCloudFileplaying())
                    stopSuc = fileController.stopCloudFile(filePlayId);
                if (!stopSuc)
                    listener.onErr(new XmErrInfo());
                XmCloudFileInfo cloudFileInfo = new XmCloudFileInfo();
                cloudFileInfo.setXmRemoteFiles(files);
                cloudFileInfo.setJustPlayOneFile(false);
                XmRemoteFile file = files.get(0);
                if (file.getFilePath() == null) {
                    listener.onErr(new XmErrInfo());
                    return;
                }
                File tempFile = new File(file.getFilePath());
                String indexPath = file.getFilePath().replaceAll(tempFile.getName(), "");
                cloudFileInfo.setIndexPath(indexPath);
                cloudFileInfo.setCameraId(cameraId);
                cloudFileInfo.setmCredentialInfo(info);
                filePlayId = fileController.playCloudFile(view, cloudFileInfo);
                if (filePlayId > 0) {
                    Logger.log("AAAAASSSSS", "TESTcloud fileplayId:" + filePlayId + ",XmCloudFileInfo:" + info.toString());
                    listener.onSuc();
                }
            }
        }, files.get(0).getStartTime());
    }

    /**
     * The next cloud file is ready, so touch is allowed again and the loading indicator goes away.
     */
    @Override
    public void onNextFileDownLoadSuc() {
        setTimelineTouchable(true);
        activity.hideLoading();
    }

    @Override
    public void onNextFileDownloading() {
    }

    public void hideStoreLayout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * the last file handed to the player, used to continue with the next one.
     */
    private XmRemoteFile mLastFile = null;

    /**
     * Must be set before playback, since many paths use it unchecked.
     */
    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    private IXmFilePlayCtrl fileController;

    /**
     * Posts plain UI work. The handler below also dispatches messages 100 to 103; its queue is
     * cleared on several paths, and that never affects mainHandler's queue.
     */
    Handler mainHandler = new WeakFragmentHandler<XmTimeLineFragment>(this);
    Handler handler = new WeakFragmentHandler<XmTimeLineFragment>(this) {
        @Override
        public void handleMessage(XmTimeLineFragment fragment, Message msg) {
            switch (msg.what) {
                case 100: {
                    // the first search message in cloud mode is skipped
                    if (skipFirstSearch && supportsCloud) {
                        skipFirstSearch = false;
                        return;
                    }
                    final Time centerTime = timeLineView.getCenterTime();
                    new StringBuilder().append("safeHandleMessage isPlaying(): ")
                            .append(xmSystem.xmGetRealplayController().isPlaying());
                    // Any running real-time, playback or cloud player makes the check do nothing,
                    // so it never interrupts playback.
                    if (xmSystem.xmGetRealplayController().isPlaying())
                        return;
                    if (xmSystem.xmGetPlaybackController().isPlaying())
                        return;
                    if (xmSystem.xmGetFilePlayController().isCloudFileplaying())
                        return;
                    if (supportsCloud) {
                        new StringBuilder()
                                .append("Handler_on_search_time isSupportCloud playCloudBackAtPositionTime time:")
                                .append(centerTime.toString());
                        playCloudBackAt(centerTime);
                        break;
                    }
                    new StringBuilder()
                            .append("Handler_on_search_time isSupportTF playTFFileBackAtPositionTime time:")
                            .append(centerTime.toString());
                    // TF passes no range; only the centre is used.
                    playTfFileBackAt(null, null, centerTime.toMillis(false));
                    break;
                }
                // Each push message plays only for its own entry mode and sets its flag
                // (alarmPushed, cloudPushPlayed or tfPushPlayed), which stops the search results
                // from sending it again.
                case 101:
                    if (cloudPlayBackActivity) {
                        alarmPushed = true;
                        Time alarmPlayTime = (Time) msg.obj;
                        playCloudBackAt(alarmPlayTime);
                    }
                    break;
                case 102:
                    if (v2DevicePlay) {
                        cloudPushPlayed = true;
                        Time cloudPlayTime = (Time) msg.obj;
                        playCloudBackAt(cloudPlayTime);
                    }
                    break;
                case 103:
                    if (v2DevicePlay) {
                        tfPushPlayed = true;
                        Time time = (Time) msg.obj;
                        new StringBuilder().append("playTFFileBackAtPositionTime time: 2: ").append(time.toMillis(false));
                        playTfFileBackAt(null, null, time.toMillis(false));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private GuideHelper guideHelper;

    private RemoteFileTimeComparator mFileTimeComparator = new RemoteFileTimeComparator();

    /**
     * Highlights the active store button and makes the other transparent, but only while the
     * fragment is added.
     */
    private void updateStoreColors() {
        new StringBuilder().append("updateStoreSelect isAdded(): ").append(isAdded());
        new StringBuilder().append("updateStoreSelect isDetached(): ").append(isDetached());
        if (isAdded()) {
            if (!supportsCloud) {
                cloudStoreText.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_transparent));
                tfStoreText.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary));
            } else {
                cloudStoreText.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary));
                tfStoreText.setBackgroundColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_transparent));
            }
        }
    }

    // picks the storage (cloud or tf card) for the store state reported by the server
    private void applyStoreState(int state) {
        new StringBuilder().append("checkIsTFCloudEnable updateStoreSelect isSupportCloud: ").append(supportsCloud)
                .append(", isSupportTf: ").append(supportsTf);
        Resources resources;
        if (AppContextHolder.getInstance().getContext() != null) {
            resources = AppContextHolder.getInstance().getContext().getResources();
        } else {
            resources = null;
        }
        // An intent request for cloud is honoured for states 106 and 103, and one for TF for
        // states 103, 102 and 101. Either one makes the switch at most once, shows the selector
        // and clears the request; if both are set for 103, cloud wins.
        if (needSwitchToCloud && (state == 106 || state == 103)) {
            if (!storageStateChecked) {
                storageStateChecked = true;
                Logger.info("updateStoreSelect: switchCloud");
                switchToCloudStore();
            }
            if (storeLayout.getVisibility() == View.GONE) {
                storeLayout.setVisibility(View.VISIBLE);
            }
            needSwitchToCloud = false;
            bindStoreClickListeners();
            return;
        }
        if (needSwitchToTf && (state == 103 || state == 102 || state == 101)) {
            if (!storageStateChecked) {
                storageStateChecked = true;
                Logger.info("updateStoreSelect: switchTFCard");
                switchToTfStore();
            }
            if (storeLayout.getVisibility() == View.GONE) {
                storeLayout.setVisibility(View.VISIBLE);
            }
            needSwitchToTf = false;
            bindStoreClickListeners();
            return;
        }
        Logger.info("updateStoreSelect: state=" + state);
        // Otherwise each state picks storage once: 101 chooses TF with the selector hidden, and
        // 102 chooses TF with it shown. 103 follows the saved store type (1 means cloud, anything
        // else TF) and shows the selector, and 104 runs today's default search with it hidden. 105
        // clears both buttons, runs the default search and shows the selector, while 106 chooses
        // cloud and shows it. Other values change nothing.
        switch (state) {
            case 101:
                if (!storageStateChecked) {
                    storageStateChecked = true;
                    switchToTfStore();
                }
                storeLayout.setVisibility(View.GONE);
                break;
            case 102:
                if (!storageStateChecked) {
                    storageStateChecked = true;
                    switchToTfStore();
                }
                storeLayout.setVisibility(View.VISIBLE);
                bindStoreClickListeners();
                break;
            case 103:
                if (StorageUtil.getStoreType(activity, cameraId) == 1) {
                    if (!storageStateChecked) {
                        storageStateChecked = true;
                        switchToCloudStore();
                    }
                } else if (!storageStateChecked) {
                    storageStateChecked = true;
                    switchToTfStore();
                }
                storeLayout.setVisibility(View.VISIBLE);
                bindStoreClickListeners();
                break;
            case 104:
                if (!storageStateChecked) {
                    storageStateChecked = true;
                    initStoreDefault();
                }
                storeLayout.setVisibility(View.GONE);
                break;
            case 105:
                if (resources != null) {
                    cloudStoreText.setBackgroundColor(resources.getColor(R.color.color_transparent));
                    tfStoreText.setBackgroundColor(resources.getColor(R.color.color_transparent));
                }
                new StringBuilder().append("checkIsTFCloudEnable updateStoreSelect hasCheckStorageState: ")
                        .append(storageStateChecked);
                if (!storageStateChecked) {
                    storageStateChecked = true;
                    initStoreDefault();
                }
                storeLayout.setVisibility(View.VISIBLE);
                bindStoreClickListeners();
                break;
            case 106:
                if (!storageStateChecked) {
                    storageStateChecked = true;
                    switchToCloudStore();
                }
                storeLayout.setVisibility(View.VISIBLE);
                bindStoreClickListeners();
                break;
            default:
                break;
        }
    }


    /**
     * Credential from the last successful request; downloadCloudFile reads it.
     */
    XmCloudCredentialInfo credentialInfo;
    /**
     * Makes the first message 100 on cloud do nothing.
     */
    private boolean skipFirstSearch = true;
    /**
     * Marks the next search result as today's refresh. The timer, searchToday and both store
     * switches set it, and the first matching result clears it. It is volatile because the timer
     * thread and background tasks touch it.
     */
    volatile boolean fetchPending = false;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public boolean isPlayBack2() {
        return playBackMode;
    }


    /**
     * Handles a parsed TF index for the day at the timeline centre. searchState counts failed
     * parses, and a success or a final failure sets it back to 0.
     */
    class TfIndexFileListener implements OnXmListener<List<XmAlarmFile>> {
        /**
         * 新版查询的录像信息
         */
        XmAllNetTfIndexFile mIndexInfo;
        TfIndexFileListener(XmAllNetTfIndexFile indexInfo) {
            mIndexInfo = indexInfo;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            Logger.info("PwLog", "TimeLineFragment parseTfIndexFile onErr=" + xmErrInfo +", parseCount=" + searchState);
            // Only one retry: the first error raises searchState to 1 and parses again a second
            // later, and the second error resets it and stops.
            if (searchState < 1) {
                searchState++;
                handler.postDelayed(new TfIndexRetryTask(this), 1000);
            } else {
                searchState = 0;
            }
            activity.dismissLoading();
        }

        @Override
        public void onSuc(List<XmAlarmFile> alarmFiles) {
            Logger.print("TimeLineFragment parseTfIndexFile onSuc");
            //只有请求成功才更新状态
            searchState = 0;
            activity.dismissLoading();
            // Outside today's refresh, a pending jump queues message 100 so the new day plays;
            // during the refresh, the flag is only cleared.
            if (!fetchPending) {

                if(searchRequested)
                {
                    searchRequested = false;
                    Logger.print("TimeLineFragment parseTfIndexFile onSuc send Handler_on_search_time.");
                    handler.sendEmptyMessageDelayed(100, 1000);
                }

            } else {
                Logger.print("TimeLineFragment parseTfIndexFile onSuc searchFlag = true");
                fetchPending = false;
            }
            Time tStart = new Time();
            Time tEnd = new Time();
            // The day comes from centerDate, which RemoteFileQueryListener set before asking for
            // the index.
            tStart.set(0, 0, 0, centerDate.monthDay,
                    centerDate.month, centerDate.year);
            tEnd.set(59, 59, 23, centerDate.monthDay,
                    centerDate.month, centerDate.year);
            if (alarmFiles != null) {
                List<XmRemoteFile> files = toRemoteFilesFromAlarm(alarmFiles);
                Logger.print("parseTfIndexFile addTimeRect FROM ParseTfIndexFile");
                addTimeRects(tStart, tEnd, files);
                addTfAlarmRects(tStart, tEnd, alarmFiles);
                // The v2 entry plays the last alarm's start once, a second later, and skips the
                // playback-mode and parked-range steps below.
                if (v2DevicePlay && !alarmFiles.isEmpty() && !tfPushPlayed) {
                    //拿到最后一个alarm去播放
                    Message msg = handler.obtainMessage();
                    Time t = new Time();
                    t.set(alarmFiles.get(alarmFiles.size() - 1).getStartTime() * 1000L);
                    msg.what = 103;
                    msg.obj = t;
                    handler.sendMessageDelayed(msg, 1000);
                    return;
                }
                if (playBackMode) {
                    playBackMode = false;
                    Time t = new Time();
                    t.set(remoteBeginMs);
                    Logger.trace("PwLog", "ScrollToCenterTime: 2");
                    timeLineView.scrollToTime(t);
                    centerOnRemoteFile(files, t);
                }
                // A range parked after an earlier 500001 error is searched now.
                if (startTime != null && endTimeCache != null) {
                    searchWithDefaultDelay(startTime, endTimeCache);
                    startTime = null;
                    endTimeCache = null;
                }
            } else {
                addTimeRects(tStart, tEnd, null);
                addTfAlarmRects(tStart, tEnd, null);
            }
        }
    }

    /**
     * Answers the camera-version query for a TF search; retryCount allows two retries.
     */
    class RemoteFileQueryListener implements OnXmListener<String> {
        Time beginTime;
        Time endTime;
        int retryCount;

        RemoteFileQueryListener(Time beginTime, Time endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            new StringBuilder().append("getRemoteDeviceFileListTask xmGetCameraVersion onErr : ").append(new DeviceInfoFormatter().format(xmErrInfo));
            activity.dismissLoading();
            // An error is asked again one second later, twice at most, as on the credential path.
            if (retryCount < 2) {
                retryCount++;
                handler.postDelayed(new RemoteFileQueryRetryTask(this), 1000);
            }
        }

        @Override
        public void onSuc(String s) {
            Logger.log("PwLog", "getRemoteDeviceFileListTask xmGetCameraVersion onSuc version:" + s);
            // Cameras with the index feature get an index search at the centre's moment, with
            // Time's 0-based month sent 1-based (month 0 goes out as 1); the parsed index then
            // arrives through netTfIndexListener. Other cameras get a file list for the range.
            if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, s)) {
                XmShmTime shmTime = new XmShmTime();
                centerDate = timeLineView.getCenterTime();

                new StringBuilder().append("AAAAAEEEEE  SSSSSTime:").append(centerDate.year).append(",").append(centerDate.month + 1).append(",").append(centerDate.monthDay).append(",").append(centerDate.hour).append(",").append(centerDate.minute).append(",").append(centerDate.second);

                shmTime.setnYear(centerDate.year);
                shmTime.setnMonth(centerDate.month + 1);
                shmTime.setnDay(centerDate.monthDay);
                shmTime.setnHour(centerDate.hour);
                shmTime.setnMinute(centerDate.minute);
                shmTime.setnSecond(centerDate.second);
                String timeZone= DeviceUidProvider.getTimeZone(cameraId);
                xmSystem2.xmSearchRemoteIndexFile(cameraId, shmTime,timeZone, new RemoteIndexSearchListener(this));

            } else {
                Time mStart = new Time();
                Time mEnd = new Time();
                // forceSearch widens the list to the whole day of beginTime.
                if (forceSearch) {
                    forceSearch = false;
                    mStart.set(0, 0, 0, beginTime.monthDay,
                            beginTime.month, beginTime.year);
                    mEnd.set(59, 59, 23, beginTime.monthDay,
                            beginTime.month, beginTime.year);
                } else {
                    mStart.set(beginTime.toMillis(false));
                    mEnd.set(endTime.toMillis(false));
                }
                Logger.log("AAAAATF", "mStart:" + mStart + ",   mEnd:" + mEnd);
                xmSystem2.xmGetRemoteDeviceListFromNet(cameraId, mStart, mEnd,
                        new RemoteFileListListener(this, mStart, mEnd));
            }
        }
    }

    /**
     * Handles the index search request itself. Success only hides loading, because the data comes
     * through netTfIndexListener. Error 40002 clears all ranges and recentres, while 500001 and
     * other errors just hide loading.
     */
    class RemoteIndexSearchListener implements OnXmSimpleListener {
        RemoteFileQueryListener queryListener;
        RemoteIndexSearchListener(RemoteFileQueryListener queryListener) {
            this.queryListener = queryListener;
        }

        @Override
        public void onSuc() {
            activity.dismissLoading();
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            new StringBuilder().append("===xmSearchRemoteIndexFile=== Onerr:").append(xmErrInfo.errCode);
            if (xmErrInfo.errCode == 500001) {
                activity.dismissLoading();
                return;
            }
            if (xmErrInfo.errCode == 40002) {
                Time nowTime = new Time();
                nowTime.setToNow();
                Logger.log("TFandCloudDebugA", "addTimeRect2:null");
                timeLineView.setTimeRects(new ArrayList<>(), null, nowTime);
                resetTimeLineView();
                activity.dismissLoading();
            } else {
                activity.dismissLoading();
            }
        }



    }

    class RemoteFileListListener implements OnXmListener<List<XmRemoteFile>> {
        RemoteFileQueryListener queryListener;
        Time beginTime;
        Time endTime;

        RemoteFileListListener(RemoteFileQueryListener queryListener, Time mStart, Time mEnd) {
            this.queryListener = queryListener;
            this.beginTime = mStart;
            this.endTime = mEnd;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            Logger.log("AAAAATF", "xmGetRemoteDeviceListFromNet onErr:" + xmErrInfo.errCode + ",beginTime =" + TimeFormatter.format(beginTime)+ ",endTime = "+ TimeFormatter.format(endTime));
            // The first 500001 after onCreate retries after six seconds, and later ones park the
            // range for the next success. Error 40002 clears the ranges and recentres; any other
            // error retries after a second.
            if(xmErrInfo.errCode == 500001) {
                activity.dismissLoading();
                if (created) {
                    created = false;
                    searchAfterDelay(beginTime, endTime, 6000);
                } else {
                    startTime = beginTime;
                    endTimeCache = endTime;
                }
            }else if (xmErrInfo.errCode == 40002 ) {
                activity.dismissLoading();
                Time nowTime = new Time();
                nowTime.setToNow();
                Logger.log("TFandCloudDebugA", "addTimeRect3:null");
                timeLineView.setTimeRects(new ArrayList<>(), null, nowTime);
                resetTimeLineView();
            } else {
                activity.dismissLoading();
                searchWithDefaultDelay(beginTime, endTime);
            }
        }

        @Override
        public void onSuc(List<XmRemoteFile> xmRemoteFiles) {
            Logger.log("AAAAATF" ,"xmGetRemoteDeviceListFromNet onSuc:" + xmRemoteFiles.size());
            activity.dismissLoading();
            Logger.log("TFandCloudDebugA", "addTimeRect FROM getRemoteDeviceFileListTask");
            // Fills the long start and end from the Time values, which mergeRemoteFiles and the
            // next-file lookups compare.
            for (int i = 0; i < xmRemoteFiles.size(); i++) {
                xmRemoteFiles.get(i).setStartTimeLong(xmRemoteFiles.get(i).getStartTime().toMillis(false));
                xmRemoteFiles.get(i).setEndTimeLong(xmRemoteFiles.get(i).getEndTime().toMillis(false));
            }

            addTimeRects(beginTime, endTime, xmRemoteFiles);
            // A TF file list carries no alarms, so the alarm layer gets an empty list over the
            // query's range.
            addTfAlarmRects(queryListener.beginTime, queryListener.endTime, null);

            // 判掉是不是搜索请求志位
            if (!fetchPending) {
                if(searchRequested)
                {
                    searchRequested = false;
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);

                }

            } else {
                fetchPending = false;
            }
            if (startTime != null && endTimeCache != null) {
                searchWithDefaultDelay(startTime, endTimeCache);
                startTime = null;
                endTimeCache = null;
            }
        }
    }

    /**
     * The fields hold, in order, the day key, the absolute index path and the index directory, as
     * getCloudCredentialBeforeDownload passes them; onSuc hands them back to downloadCloudFile in
     * that order, with an empty DNS server. Errors are retried twice through lastPosition.
     */
    class CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {

        String host;
        String key;
        String bucket;
        Time beginTime;
        Time endTime;
        Time centerTime;

        CloudCredentialListener(String host, String bucket, String key, Time beginTime, Time endTime, Time centerTime) {
            this.host = host;
            this.bucket = bucket;
            this.key = key;
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.centerTime = centerTime;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            Logger.log("PwLog", "QQQQQ TESTcloud GetCloudCredentialInfo onErr: " + xmErrInfo.errCode);
            if (lastPosition < 2) {
                lastPosition++;
                handler.postDelayed(new CloudCredentialRetryTask(this), 1000);
            } else {
                lastPosition = 0;
                new StringBuilder().append("AAAAA GetCloudCredentialInfo Err{}").append(xmErrInfo.toString());
            }
        }

        @Override
        public void onSuc(XmCloudCredentialInfo xmCloudCredentialInfo) {
            new StringBuilder().append("AWS CloudCredentialInfo Host:").append(xmCloudCredentialInfo.getHost());
            Logger.log("AWS","AWS CloudCredentialInfo Host:"+xmCloudCredentialInfo.getHost());
            lastPosition = 0;
            new StringBuilder().append("AAAAA TESTcloud GetCloudCredentialInfo onSuc{}").append(xmCloudCredentialInfo.toString());
            Logger.log("PwLog", "QQQQQ TESTcloud GetCloudCredentialInfo onsuc: " + xmCloudCredentialInfo.getHost());
            credentialInfo = xmCloudCredentialInfo;
            Logger.debug("PwLog","TESTcloud credentialInfo:"+credentialInfo.getCredential_lose_time()+","+credentialInfo.getEffective_video_start_time()+","+credentialInfo.getEffective_video_end_time());
            downloadCloudFile(host, bucket, key, beginTime, endTime, centerTime,"");
        }
    }

    class RecordStorageLocationListener implements OnXmListener<Integer> {
        CameraVersionListener l;
        RecordStorageLocationListener(CameraVersionListener l) {
            this.l =l;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            // Errors restart from the version check while the version listener's count is below 2;
            // after that, detection settles on TF and releases the permit.
            if (l.retryCount < 2) {
                pendingCameraCheck++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        l.fragment.checkCameraVersion(pendingCameraCheck);
                    }
                }, 1000);
            } else {
                new StringBuilder().append("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetRecordStorageLocationMode:onErr:").append(xmErrInfo.errCode);
                pendingCameraCheck = 0;
                supportsTf = true;
                supportsCloud = false;
                checkSemaphore.release();
            }
        }

        @Override
        public void onSuc(Integer integer) {
            pendingCameraCheck = 0;
            int location = integer;
            // Outside playback, location 3 is replaced by the saved mode from
            // RecordLocationResolver when that is 0 or more. Then 0 means TF, 1 means cloud, and
            // any other value means TF without a colour change.
            if (location == 3 && !playBackMode) {
                int savedMode = RecordLocationResolver.resolve(l.fragment.activity, cameraId);
                if (savedMode >= 0) {
                    location = savedMode;
                }
            }
            if (location == 0) {
                supportsTf = true;
                supportsCloud = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.fragment.timeLineView.setSignColor(Color.argb(153, 99, 184, 255));
                    }
                });
            } else if (location == 1) {
                supportsTf = false;
                supportsCloud = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.fragment.timeLineView.setSignColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_green));
                    }
                });
            } else {
                supportsTf = true;
                supportsCloud = false;
            }
            // 获取一下云服务信息，查询是否有返回数据来决定是否支持云录像
            xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new CloudOrderListener(this));
        }
    }

    /**
     * Last step of detection, and it releases the permit on both success and error. A nonzero
     * provider id keeps the order; provider 0 with owner type 0 and an order start of -1 switches
     * to TF.
     */
    class CloudOrderListener implements OnXmListener<XmCloudeOrderInfo> {

        RecordStorageLocationListener l;

        CloudOrderListener(RecordStorageLocationListener l) {
            this.l =l;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            new StringBuilder().append("TESTcloud AAAAA XmTimeLineFragment -> xmUpdateCloudInfoFromServer2 onErr:").append(xmErrInfo.errCode);
            l.l.fragment.checkSemaphore.release();
        }

        @Override
        public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
            new StringBuilder().append("AAAAA XmTimeLineFragment -> xmUpdateCloudInfoFromServer2 onSuc:").append(xmCloudeOrderInfo.getCloud_provider_id());
            Logger.debug("AAAAAEEEEEE","TESTcloud XmCloudeOrderInfo:"+xmCloudeOrderInfo.getCloud_provider_id()+","+xmCloudeOrderInfo.getOrder_start_time()+","+xmCloudeOrderInfo.getOrder_end_time());
            if(xmCloudeOrderInfo.getCloud_provider_id()!=0) {
                mCloudeOrderInfo = xmCloudeOrderInfo;
            }else{
                XmDevice device = xmSystem.xmFindDevice(cameraId);
                if(device !=null && device.getmOwnerType() ==0 && xmCloudeOrderInfo.getOrder_start_time()==-1) {
                    supportsTf = true;
                    supportsCloud = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            timeLineView.setSignColor(Color.argb(153, 99, 184, 255));
                        }
                    });
                }
            }
            l.l.fragment.checkSemaphore.release();
        }
    }

    /**
     * A version with the Version_MinCloudIPCVersion6 feature moves on to the storage-location
     * query; other versions settle on TF and release the permit.
     */
    class CameraVersionListener implements OnXmListener<String> {
        XmTimeLineFragment fragment;
        int retryCount;

        CameraVersionListener(XmTimeLineFragment fragment, int retryCount) {
            this.fragment = fragment;
            this.retryCount = retryCount;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            new StringBuilder().append("xmGetCameraVersion: ERR").append(xmErrInfo.errCode);
            if (retryCount < 2) {
                pendingCameraCheck++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.checkCameraVersion(pendingCameraCheck);
                    }
                }, 1000);
            } else {
                pendingCameraCheck = 0;
                supportsTf = true;
                supportsCloud = false;
                checkSemaphore.release();
            }
        }

        @Override
        public void onSuc(String s) {
            if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, s)) {
                xmSystem.xmGetInfoManager(cameraId).xmGetRecordStorageLocationMode(new RecordStorageLocationListener(this));
            } else {
                supportsTf = true;
                supportsCloud = false;
                checkSemaphore.release();
            }
        }
    }

    /**
     * Posted by TfIndexFileListener.onErr: parses the same index again with the same listener.
     */
    class TfIndexRetryTask implements Runnable {
        final TfIndexFileListener l;
        TfIndexRetryTask(TfIndexFileListener l) {
            this.l = l;
        }

        @Override
        public void run() {
            xmSystem.xmParseAllNetTfIndexFile(l.mIndexInfo, l);
        }
    }

    /**
     * Posted by RemoteFileQueryListener.onErr: asks for the camera version again with the same listener.
     */
    class RemoteFileQueryRetryTask implements Runnable {
        final RemoteFileQueryListener l;
        RemoteFileQueryRetryTask(RemoteFileQueryListener l) {
            this.l = l;
        }

        @Override
        public void run() {
            xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(l);
        }
    }

    /**
     * Posted by CloudCredentialListener.onErr: asks for the credential of the same centre time again.
     */
    class CloudCredentialRetryTask implements Runnable {
        final CloudCredentialListener l;
        CloudCredentialRetryTask(CloudCredentialListener l) {
            this.l = l;
        }

        @Override
        public void run() {
            xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(l, l.centerTime, false);
        }
    }
}
