/*
 * Runs IndexDownloader for three cameras loaded into XmSdkManager and checks what reaches its
 * IndexResultListener: the outcome, the merged alarm files, the cloud support flag and the store
 * value. Camera 1 gets a TF alarm, a cloud alarm and two database alarms, one inside the TF
 * recording's span and one on its own; camera 2 has a TF card but nothing recorded, and camera 3
 * is offline. search wraps each camera in an MdXmDevice, starts the downloader for the current day
 * and idles the main looper once, and the assertions then need the listener to have been called.
 */
package com.pelrelio.alarm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelrelio.TestState;
import com.pelrelio.db.DbManager;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import alarmindex.IndexDownloader;
import alarmindex.IndexResultListener;

/** The alarm search of one camera and day, from the SDK stand-in's recordings, cloud index and the database. */
@RunWith(RobolectricTestRunner.class)
public class IndexDownloaderTest {

    /**
     * Epoch seconds, read once when the class loads; every recording and alarm time below is an
     * offset before it.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /** Camera 1: TF card, a TF and a cloud alarm (its order is set below); 2: online, TF card, nothing; 3: offline. */
    static String state() {
        // Camera 1's TF recording, type 101, runs from NOW-120 to NOW-100, and its cloud one, type
        // 102, from NOW-60 to NOW-50.
        return "{\"accounts\":[{\"userId\":1001,\"username\":\"demo\",\"password\":\"demo123\",\"devices\":["
                + "{\"cameraId\":1,\"name\":\"A\",\"online\":true,\"tfCard\":true,\"recordings\":["
                + "{\"begin\":" + (NOW - 120) + ",\"end\":" + (NOW - 100) + ",\"type\":101},"
                + "{\"begin\":" + (NOW - 60) + ",\"end\":" + (NOW - 50) + ",\"type\":102,\"store\":\"cloud\"}]},"
                + "{\"cameraId\":2,\"name\":\"B\",\"online\":true,\"tfCard\":true},"
                + "{\"cameraId\":3,\"name\":\"C\",\"online\":false}]}]}";
    }

    /**
     * Keeps the last value of each callback; store starts at -1 so a missing
     * onStoreLocationConfirm shows up, and files starts empty, so size checks never meet null.
     */
    static class Result implements IndexResultListener {
        String outcome;
        List<XmIndexAlarmFile> files = new ArrayList<>();
        boolean cloud;
        int store = -1;

        public void onSuccess(List<XmIndexAlarmFile> f) { outcome = "success"; files = f; }
        public void onEmpty() { outcome = "empty"; }
        public void onError(long code, String msg) { outcome = "error"; }
        public void onSupportCloud(boolean s) { cloud = s; }
        public void onStoreLocationConfirm(int s) { store = s; }
    }

    private Result search(Activity activity, int cameraId) {
        Result r = new Result();
        // Wraps the SDK's device record with the fixed extra arguments shown; the downloader gets
        // user 1001 and name demo, matching the signed-in account.
        MdXmDevice device = new MdXmDevice(XmSdkManager.getInstance().xmFindDevice(cameraId), true, "", "", 0, false);
        new IndexDownloader(activity, 1001, "demo", device, Calendar.getInstance(), r).start();
        ShadowLooper.idleMainLooper();
        return r;
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void mergesTfCloudAndUncoveredDbAlarms_emptyAndOfflineCases() {
        XmSdkManager.loadState(state());
        TestState.signIn();
        // Camera 1's cloud order runs 30 days from NOW, and its cloud alarm is expected among the
        // results.
        XmSdkManager.setCloudOrder(1, 1, (int) NOW + 86400 * 30);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Calendar now = Calendar.getInstance();
        // Local offset from UTC in seconds, daylight saving included, e.g. 7200 at UTC+2; database
        // alarms are stored with it added, and the expected getCorrectStartTime for pushOnly, (NOW
        // - 30) * 1000, has it taken off and is in milliseconds.
        long shift = (now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 1000;
        DbXmAlarm covered = new DbXmAlarm();   // lies within the TF recording: not listed twice
        covered.setClientId(1001);
        covered.setCameraId(1);
        covered.setBeginTime(NOW - 110 + shift);
        DbXmAlarm pushOnly = new DbXmAlarm();
        pushOnly.setClientId(1001);
        pushOnly.setCameraId(1);
        pushOnly.setAlarmType(40);
        // pushOnly starts at NOW-30, after both recordings, so no recording covers it.
        pushOnly.setBeginTime(NOW - 30 + shift);
        DbManager.getAlarmDao(activity).insert(covered);
        DbManager.getAlarmDao(activity).insert(pushOnly);

        Result r = search(activity, 1);
        assertEquals("success", r.outcome);
        assertEquals(true, r.cloud);
        assertEquals(3, r.store);
        // Three files, in order of their start times: the TF alarm (index type 0, alarm type 101
        // as seeded), the cloud alarm (index type 1) and pushOnly (index type 3); covered adds
        // nothing because it falls inside the TF file.
        assertEquals(3, r.files.size());
        assertEquals(0, r.files.get(0).getIndexType());
        assertEquals(101, r.files.get(0).getAlarmTypeWithDb());
        assertEquals(1, r.files.get(1).getIndexType());
        assertEquals(3, r.files.get(2).getIndexType());
        assertEquals((NOW - 30) * 1000, r.files.get(2).getCorrectStartTime());

        // Camera 2 has nothing recorded and gets empty, yet it still reports cloud support, with
        // store 1 where camera 1 gave 3.
        Result empty = search(activity, 2);
        assertEquals("empty", empty.outcome);
        assertEquals(true, empty.cloud);
        assertEquals(1, empty.store);

        // The offline camera 3 ends in onError.
        assertEquals("error", search(activity, 3).outcome);
    }
}
