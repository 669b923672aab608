/*
 * Searches one camera's alarms for one day through a chain of asynchronous SDK calls, each started
 * from the previous callback: the cloud order query, then the TF card query, then the TF card
 * recordings, then the cloud index download, then finish. Every step runs whether or not the one
 * before it succeeded. The callbacks share cloudActive, haveTfCard, errCode and the files list.
 * The files list is never cleared, so each call to start adds to entries already gathered. finish
 * adds the stored database alarms that no TF or cloud entry covers, then sends exactly one final
 * result to the listener.
 */
package alarmindex;

import android.app.Activity;
import android.text.format.Time;

import com.pelrelio.db.DbManager;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.DateFormatUtil;
import com.pelrelio.myutil.FileKeyUtil;
import com.xmcamera.core.model.XmCloudCredentialInfo;
import com.xmcamera.core.model.XmCloudInfo;
import com.xmcamera.core.model.XmCloudeOrderInfo;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmRemoteFile;
import com.xmcamera.core.model.XmTFCard;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmInfoManager;
import com.xmcamera.core.sysInterface.IXmSystem;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import paths.PathBuilder;
import timeutil.TimeConverter;

/**
 * Searches one camera's alarms of one day: the cloud order and TF card decide where it records; then the
 * TF-card recordings, the day's cloud index (downloaded to the local index file and parsed) and the stored
 * database alarms that no index entry covers. The result goes to the listener.
 */
public class IndexDownloader {
    private final Activity activity;
    private final int userId;
    private final String username;
    private final int cameraId;
    /**
     * Filled by fillDayRange with the day's bounds, [0] the start and [1] the end; the code treats
     * them as seconds and multiplies by 1000 for milliseconds.
     */
    private final long[] range = new long[2];
    private final long dayStartMs;
    private final IndexResultListener listener;
    private final IXmSystem sdk = XmSdkManager.getInstance();
    private final IXmInfoManager info;

    private boolean cloudActive;
    private boolean haveTfCard;
    /**
     * Holds the last SDK error of any step; it is reported only when no entry was found.
     */
    private long errCode;
    private final List<XmIndexAlarmFile> files = new ArrayList<>();

    public IndexDownloader(Activity activity, int userId, String username, MdXmDevice device, Calendar day,
            IndexResultListener listener) {
        this.activity = activity;
        this.userId = userId;
        this.username = username;
        this.cameraId = device.getDevInfo().getmCameraId();
        this.listener = listener;
        TimeConverter.fillDayRange(day, range);
        dayStartMs = range[0] * 1000L;
        info = sdk.xmGetInfoManager(cameraId);
    }

    public void start() {
        info.xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo order) {
                // The cloud counts as active only when a provider id is set and the order's end,
                // in seconds, is still ahead of now; for example, an end of 1000 with now at 999
                // gives true.
                cloudActive = order.getCloud_provider_id() != 0
                        && order.getOrder_end_time() > System.currentTimeMillis() / 1000L;
                // Reports true whenever the order query answers, even if the order has expired and
                // cloudActive stays false.
                listener.onSupportCloud(true);
                queryTfCard();
            }

            @Override
            public void onErr(XmErrInfo err) {
                listener.onSupportCloud(false);
                queryTfCard();
            }
        });
    }

    private void queryTfCard() {
        info.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onSuc(List<XmTFCard> cards) {
                // A null or empty card list means there is no TF card.
                haveTfCard = cards != null && !cards.isEmpty();
                confirmStore();
            }

            @Override
            public void onErr(XmErrInfo err) {
                // A failed card query leaves haveTfCard false, so the TF recording step is
                // skipped.
                errCode = err.errCode;
                confirmStore();
            }
        });
    }

    private void confirmStore() {
        // The code adds 2 for active cloud and 1 for a TF card, so active cloud without a card
        // gives 2.
        listener.onStoreLocationConfirm(cloudActive ? (haveTfCard ? 3 : 2) : (haveTfCard ? 1 : 0));
        if (!haveTfCard) {
            searchCloud();
            return;
        }
        Time begin = new Time();
        begin.set(range[0] * 1000L);
        Time end = new Time();
        end.set(range[1] * 1000L);
        sdk.xmGetRemoteDeviceListFromNet(cameraId, begin, end, new OnXmListener<List<XmRemoteFile>>() {
            @Override
            public void onSuc(List<XmRemoteFile> remoteFiles) {
                for (XmRemoteFile f : remoteFiles) {
                    // Only recordings with a nonzero alarm type are kept; the fourth argument is 0
                    // here and 1 for cloud entries, which keeps the two sources apart.
                    if (f.getmAlarmType() != 0) {
                        files.add(new XmIndexAlarmFile(cameraId, f.getmBeginTime(), f.getmEndTime(), 0,
                                f.getmAlarmType()));
                    }
                }
                searchCloud();
            }

            @Override
            public void onErr(XmErrInfo err) {
                // A TF error still goes on to the cloud search, so one failed source does not stop
                // the other.
                errCode = err.errCode;
                searchCloud();
            }
        });
    }

    private void searchCloud() {
        if (!cloudActive) {
            finish();
            return;
        }
        Time pivot = new Time();
        pivot.set(dayStartMs);
        info.xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
            @Override
            public void onSuc(XmCloudCredentialInfo credential) {
                String date = DateFormatUtil.format(dayStartMs);
                String key = FileKeyUtil.encode(date);
                // The encoded date key is both the remote file name, under the date folder, and
                // the local file name in the day's index directory.
                final String indexPath = PathBuilder.buildIndexDir(username, cameraId, date) + File.separator + key;
                sdk.xmDowncloudFile(cameraId, credential, date + "/" + key, indexPath, "", new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        // Only index entries between the day's start and end seconds are parsed
                        // from the downloaded file.
                        for (XmCloudInfo c : sdk.parseCloudFileByIndex(indexPath, range[0], range[1])) {
                            files.add(new XmIndexAlarmFile(cameraId, c.getStartTime(), c.getEndTime(), 1,
                                    c.getAlarmType()));
                        }
                        finish();
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        errCode = err.errCode;
                        finish();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {
                errCode = err.errCode;
                finish();
            }
        }, pivot);
    }

    private void finish() {
        Calendar now = Calendar.getInstance();
        // The local zone and daylight offset in milliseconds shifts the database window; at UTC+2
        // without daylight saving, 7,200,000 ms moves both bounds by 7200 seconds.
        long offset = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
        List<DbXmAlarm> stored = DbManager.getAlarmDao(activity.getApplicationContext())
                .query(userId, cameraId, (dayStartMs + offset) / 1000L, (range[1] * 1000L + offset) / 1000L);
        // This snapshot holds only the TF and cloud entries, so database alarms are checked
        // against those and not against each other.
        List<XmIndexAlarmFile> indexed = new ArrayList<>(files);
        for (DbXmAlarm alarm : stored) {
            XmIndexAlarmFile file = new XmIndexAlarmFile(alarm);
            long start = file.getCorrectStartTime();
            boolean covered = false;
            for (XmIndexAlarmFile f : indexed) {
                // An alarm is covered when its corrected start falls within any entry's corrected
                // start and end, both ends included; an entry from 100 to 160 covers 160 but not
                // 161.
                covered |= start >= f.getCorrectStartTime() && start <= f.getCorrectEndTime();
            }
            if (!covered) {
                files.add(file);
            }
        }
        // Found entries take priority over errors: a failed step still gives onSuccess if anything
        // was found.
        if (!files.isEmpty()) {
            listener.onSuccess(files);
        } else if (errCode != 0) {
            listener.onError(errCode, "alarm search failed");
        } else {
            listener.onEmpty();
        }
    }
}
