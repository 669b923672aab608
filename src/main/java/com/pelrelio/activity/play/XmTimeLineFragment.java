package com.pelrelio.activity.play;

import android.graphics.Color;
import android.os.Message;
import android.text.format.Time;

import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.xmcamera.core.model.XmAlarmFile;
import com.xmcamera.core.model.XmAllNetTfIndexFile;
import com.xmcamera.core.model.XmCloudCredentialInfo;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmRemoteFile;
import com.xmcamera.core.model.XmShmTime;
import com.xmcamera.core.model.XmVersionFeature;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import device.DeviceUidProvider;
import timeutil.TimeFormatter;
import logging.Logger;
import record.RecordLocationResolver;
import debug.DebugLogger;
import format.DeviceInfoFormatter;

import java.util.ArrayList;
import java.util.List;

public class XmTimeLineFragment {


    /**
     * Handles a parsed TF index for the day at the timeline centre. searchState counts failed
     * parses, and both callbacks end with it back at 0.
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
            DebugLogger.info("PwLog", "TimeLineFragment parseTfIndexFile onErr=" + xmErrInfo +", parseCount=" + searchState);
            // A retry is posted only while searchState is below 1, and it runs after one second on
            // the handler.
            if (searchState < 1) {
                searchState++;
                handler.postDelayed(new TfIndexRetryTask(this), 1000);
            }
            searchState = 0;
            activity.dismissLoading();
        }

        @Override
        public void onSuc(List<XmAlarmFile> alarmFiles) {
            DebugLogger.print("TimeLineFragment parseTfIndexFile onSuc");
            //只有请求成功才更新状态
            searchState = 0;
            activity.dismissLoading();
            // If fetchPending is set, this result answers that fetch and only clears the flag.
            // Otherwise a queued search request is turned into message 100, one second later.
            if (!fetchPending) {

                if(searchRequested)
                {
                    searchRequested = false;
                    DebugLogger.print("TimeLineFragment parseTfIndexFile onSuc send Handler_on_search_time.");
                    handler.sendEmptyMessageDelayed(100, 1000);
                }

            } else {
                DebugLogger.print("TimeLineFragment parseTfIndexFile onSuc searchFlag = true");
                fetchPending = false;
            }
            // The drawn window covers the whole centre day, from 00:00:00 to 23:59:59. Time.set
            // takes second, minute, hour, day, month, year in that order.
            Time tStart = new Time();
            Time tEnd = new Time();
            tStart.set(0, 0, 0, centerDate.monthDay,
                    centerDate.month, centerDate.year);
            tEnd.set(59, 59, 23, centerDate.monthDay,
                    centerDate.month, centerDate.year);
            if (alarmFiles != null) {
                List<XmRemoteFile> files = toRemoteFilesFromAlarm(alarmFiles);
                Logger.print("parseTfIndexFile addTimeRect FROM ParseTfIndexFile");
                addTimeRects(tStart, tEnd, files);
                addTfAlarmRects(tStart, tEnd, alarmFiles);
                // This only applies on v2 devices when the day has files and the push has not
                // played yet. The return then skips the playback scroll and the cached-search
                // replay, so those wait for a later callback.
                if (v2DevicePlay && !files.isEmpty() && !tfPushPlayed) {
                    //拿到最后一个alarm去播放
                    Message msg = handler.obtainMessage();
                    Time t = new Time();
                    // Alarm start times are in seconds. Multiplying by 1000L keeps the result in
                    // long arithmetic, since any value above 2,147,483 seconds would overflow int
                    // once scaled.
                    t.set(alarmFiles.get(alarmFiles.size() - 1).getStartTime() * 1000L);
                    msg.what = 103;
                    msg.obj = t;
                    handler.sendMessageDelayed(msg, 1000);
                    return;
                }
                // playBackMode is cleared before scrolling, so the jump to remoteBeginMs happens
                // only once per playback entry.
                if (playBackMode) {
                    playBackMode = false;
                    Time t = new Time();
                    t.set(remoteBeginMs);
                    Logger.trace("PwLog", "ScrollToCenterTime: 2");
                    timeLineView.scrollToTime(t);
                    centerOnRemoteFile(files, t);
                }
                // Replays the range cached when a list query failed with 500001. Both fields are
                // nulled afterwards so the search runs once.
                if (startTime != null && endTimeCache != null) {
                    searchWithDefaultDelay(startTime, endTimeCache);
                    startTime = null;
                    endTimeCache = null;
                }
            } else {
                // A null result still redraws the day with no file or alarm rectangles.
                addTimeRects(tStart, tEnd, null);
                addTfAlarmRects(tStart, tEnd, null);
            }
        }
    }

    /**
     * Reads the camera version to choose the query path. Devices with the NetTfIndexFile feature
     * use the index search, and others use a plain file list over a time range.
     */
    class RemoteFileQueryListener implements OnXmListener<String> {
        Time beginTime;
        Time endTime;

        RemoteFileQueryListener(Time beginTime, Time endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            new StringBuilder().append("getRemoteDeviceFileListTask xmGetCameraVersion onErr : ").append(new DeviceInfoFormatter().format(xmErrInfo));
            activity.dismissLoading();
            // Errors retry straight away with no delay and no retry limit, unlike the index and
            // credential paths.
            handler.post(new RemoteFileQueryRetryTask(this));
        }

        @Override
        public void onSuc(String s) {
            Logger.log("PwLog", "getRemoteDeviceFileListTask xmGetCameraVersion onSuc version:" + s);
            if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, s)) {
                XmShmTime shmTime = new XmShmTime();
                // centerDate is refreshed from the timeline here. The index parse later draws the
                // day of this value.
                centerDate = timeLineView.getCenterTime();

                new StringBuilder().append("AAAAAEEEEE  SSSSSTime:").append(centerDate.year).append(",").append(centerDate.month + 1).append(",").append(centerDate.monthDay).append(",").append(centerDate.hour).append(",").append(centerDate.minute).append(",").append(centerDate.second);

                shmTime.setnYear(centerDate.year);
                // android.text.format.Time months run 0 to 11, while XmShmTime takes 1 to 12. For
                // example, Time.month 0 is sent as 1.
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
                new StringBuilder().append("CurrentTime isDaySearching: ").append(forceSearch);
                // A forced search widens the query to the whole day of beginTime and consumes the
                // flag. Otherwise the exact begin and end are copied into new Time objects.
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
     * Outcome of starting an index search. Every path dismisses the loading indicator.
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
            new StringBuilder().append("XmTimeLineFragment xmSearchRemoteIndexFile onErr").append(xmErrInfo);
            // Error 500001 leaves the timeline as drawn.
            if (xmErrInfo.errCode == 500001) {
                activity.dismissLoading();
                return;
            }
            // Error 40002 wipes the timeline to an empty rect list anchored at the current time,
            // then resets the view.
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

    /**
     * Receives the plain file list for the range chosen by RemoteFileQueryListener.
     */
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
            // For 500001, the first failure after creation retries once after 6 seconds. Later
            // failures only cache the range, which the next successful list or index load replays.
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
                // Any other error retries the same range with the default delay.
                searchWithDefaultDelay(beginTime, endTime);
            }
        }

        @Override
        public void onSuc(List<XmRemoteFile> xmRemoteFiles) {
            Logger.log("AAAAATF" ,"xmGetRemoteDeviceListFromNet onSuc:" + xmRemoteFiles.size());
            activity.dismissLoading();
            Logger.log("TFandCloudDebugA", "addTimeRect FROM getRemoteDeviceFileListTask");
            // Fills the millisecond fields from each file's start and end Time before the files
            // are drawn.
            for (int i = 0; i < xmRemoteFiles.size(); i++) {
                xmRemoteFiles.get(i).setStartTimeLong(xmRemoteFiles.get(i).getStartTime().toMillis(false));
                xmRemoteFiles.get(i).setEndTimeLong(xmRemoteFiles.get(i).getEndTime().toMillis(false));
            }

            addTimeRects(beginTime, endTime, xmRemoteFiles);
            // Alarm rectangles are cleared over the query listener's range, because this path
            // returns no alarms.
            addTfAlarmRects(queryListener.beginTime, queryListener.endTime, null);

            // 判掉是不是搜索请求志位
            if (!fetchPending) {
                if(searchRequested)
                {
                    searchRequested = false;
                    // Removing pending message 100 first keeps at most one queued search message.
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
     * Holds the download request so it can be retried unchanged after fetching credentials.
     * lastPosition counts failures.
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
            // This allows three attempts in total. Retries run while lastPosition is 0 or 1, then
            // the counter resets to 0 and no further retry is made.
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

    /**
     * Storage mode decides between TF and cloud recording. Only the terminal error path releases
     * checkSemaphore here, and success hands that job to CloudOrderListener.
     */
    class RecordStorageLocationListener implements OnXmListener<Integer> {
        CameraVersionListener l;
        RecordStorageLocationListener(CameraVersionListener l) {
            this.l =l;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            // A retry restarts the whole check from checkCameraVersion, passing the raised
            // pendingCameraCheck.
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
            new StringBuilder().append("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetRecordStorageLocationMode:onSuc:").append(integer);
            new StringBuilder().append("XmRecordStorageLocation:").append(integer);
            pendingCameraCheck = 0;
            int location = integer;
            // Mode 3 outside playback is replaced by the mode resolved for this camera, when that
            // value is 0 or above.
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
                        // Alpha 153 of 255 draws the TF marker at 60% opacity. Colour changes go
                        // through mainHandler rather than being made directly in the callback.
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
                // Any other mode falls back to TF only and keeps the current marker colour.
                supportsTf = true;
                supportsCloud = false;
            }
            // 获取一下云服务信息，查询是否有返回数据来决定是否支持云录像
            xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new CloudOrderListener(this));
        }
    }

    /**
     * Last step of the capability check. Both callbacks release checkSemaphore.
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
            // A non-zero provider id keeps the order. A zero id leaves any earlier cloudOrderInfo
            // in place.
            if(xmCloudeOrderInfo.getCloud_provider_id()!=0) {
                cloudOrderInfo = xmCloudeOrderInfo;
            }else{
                XmDevice device = xmSystem.xmFindDevice(cameraId);
                // An owner type 0 device with start time -1 is forced back to TF only.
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
     * Start of the capability check. Every terminal outcome either releases checkSemaphore or
     * passes that duty on, and retries do neither.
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
            // Retries go through checkCameraVersion with the raised pendingCameraCheck. Once
            // retryCount reaches 2, the check falls back to TF only.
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
            new StringBuilder().append("AAAAA XmTimeLineFragment checRecordStorageLocation:xmGetCameraVersion:Version").append(s);
            // Versions below MinCloudIPCVersion6 skip the storage-mode query and use TF only.
            if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, s)) {
                xmSystem.xmGetInfoManager(cameraId).xmGetRecordStorageLocationMode(new RecordStorageLocationListener(this));
            } else {
                supportsTf = true;
                supportsCloud = false;
                checkSemaphore.release();
            }
        }
    }
}
