/*
 * Exercises the play screen's timeline ruler for camera 20001, which has TF-card recordings
 * yesterday at 10:00 and 11:00, a cloud recording yesterday at 14:00 and another cloud recording
 * seven days before that, and for camera 20004, which has no TF card and no recordings. Each test
 * registers the device list's monitor, opens the screen, draws the ruler once, then drives it by
 * taps, drags or calendar picks and checks the ruler's rects, the video text and which SDK
 * controller is playing. settle is called after every step because results arrive only after a mix
 * of real sleeps and main looper idles, and one idle alone is not relied on.
 */
package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.OnXmListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import monitor.DeviceMonitor;
import monitor.MonitorRegistry;
import timeline.TimeLineView;
import timeline.TimeRect;

/** The play screen's timeline: a day's TF-card or cloud recordings (another day from the calendar), playing them, live. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * The Robolectric application, used for intents, string resources and the shadow that holds
     * the calendar popup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Yesterday 00:00, in seconds. */
    private long day;

    @Before
    public void setUp() {
        // Clears the time of day to local midnight, then steps back one day: at 15:30 on the 10th,
        // day becomes 00:00 on the 9th, in epoch seconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -1);
        day = c.getTimeInMillis() / 1000L;
        // Recording times are offsets from day: 10:00 and 11:00 on the TF card and 14:00 in the
        // cloud, each 600 s long, plus a cloud one at 14:00 seven days before day; camera 20004
        // has no tfCard flag.
        XmSdkManager.loadState("{\"serverCode\":\"srv-1\",\"country\":\"US\",\"accounts\":[{\"userId\":1001,"
                + "\"username\":\"demo\",\"password\":\"demo123\",\"tokenType\":1,\"devices\":["
                + "{\"cameraId\":20001,\"name\":\"Front door\",\"online\":true,\"tfCard\":true,\"version\":\"7.0.0\","
                + "\"recordings\":[" + rec(10 * 3600, 600, "tf") + "," + rec(11 * 3600, 600, "tf") + ","
                + rec(14 * 3600, 600, "cloud") + "," + rec(-7 * 86400 + 14 * 3600, 600, "cloud") + "]},"
                + "{\"cameraId\":20004,\"name\":\"Yard\",\"online\":true,\"version\":\"7.0.0\"}]}]}");
        TestState.signIn();
    }

    /**
     * Builds one recording entry from day + from to day + from + length seconds; rec(10 * 3600,
     * 600, "tf") gives begin day + 36000 and end day + 36600.
     */
    private String rec(long from, long length, String store) {
        return "{\"begin\":" + (day + from) + ",\"end\":" + (day + from + length) + ",\"type\":100,\"store\":\"" + store + "\"}";
    }

    @After
    public void tearDown() {
        // Removes the monitor that registerMonitor put under this tag, so it does not carry into
        // the next test.
        MonitorRegistry.remove("TAG_DEV_MONITOR");
        TestState.reset();
    }

    /** The device list's monitor, as when the screen is opened from the list. */
    private static void registerMonitor() throws InterruptedException {
        DeviceMonitor monitor = new DeviceMonitor();
        // The callbacks are empty because only the devices the monitor loads matter, and settle
        // lets that refresh finish before the monitor is registered.
        monitor.refreshAll(new OnXmListener<List<XmDevice>>() {
            @Override
            public void onSuc(List<XmDevice> list) {
            }

            @Override
            public void onErr(XmErrInfo info) {
            }
        });
        settle();
        MonitorRegistry.register("TAG_DEV_MONITOR", monitor);
    }

    /** Opens the play screen as the device list's row does, and lets the timeline draw its first day. */
    private V2DevicePlayActivity open(Intent intent) throws InterruptedException {
        V2DevicePlayActivity a = Robolectric.buildActivity(V2DevicePlayActivity.class, intent).setup().get();
        settle(); // the queue's first idle runs the timeline fragment's onQueueIdle
        ((TimeLineView) a.findViewById(R.id.play_timeline)).draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        settle();
        return a;
    }

    private V2DevicePlayActivity open(int cameraId) throws InterruptedException {
        // Opens the screen with only the camera id under "ID", as a plain tap on the device list's
        // row does.
        return open(new Intent(app, V2DevicePlayActivity.class).putExtra("ID", cameraId));
    }

    /** Picks a day in the calendar the timeline's day button opens. */
    private void pickDay(V2DevicePlayActivity a, long daySeconds) throws InterruptedException {
        a.findViewById(R.id.vSelectTime).performClick();
        // The calendar popup's children from index 2 on are week rows of day cells, and each cell
        // is tagged with its Calendar.
        ViewGroup calendar = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        Calendar want = Calendar.getInstance();
        want.setTimeInMillis(daySeconds * 1000L);
        // Two passes: if the first pass finds no matching cell, the previous-month button is
        // clicked and the rows are searched again, so a day up to one month back can be picked;
        // otherwise the AssertionError below is thrown.
        for (int pass = 0; pass < 2; pass++) {
            for (int r = 2; r < calendar.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) calendar.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    Calendar c = (Calendar) row.getChildAt(i).getTag();
                    if (c.get(Calendar.DAY_OF_YEAR) == want.get(Calendar.DAY_OF_YEAR)) {
                        row.getChildAt(i).performClick();
                        settle();
                        return;
                    }
                }
            }
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();   // the previous month
        }
        throw new AssertionError("day not shown");
    }

    /** Brings the time to the ruler's centre by a tap, as the user does. */
    private static void tapAt(TimeLineView view, long ms) throws InterruptedException {
        Time t = new Time();
        t.set(ms);
        // Places ms at the ruler's centre first; a down and up at the horizontal middle with no
        // movement between them then counts as a tap on that time.
        view.scrollToTime(t);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        settle();
    }

    /** Lets the timeline's background work and the main looper run. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a real 20 ms sleep, which gives other threads time to run, each
        // followed by 1.1 s of looper time, so posts delayed by up to 1.1 s fire in every round.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Follows one day of TF playback: load on scroll, play from a tap, the next file at a file's
     * end, live view after the last file, and live view again at the current time.
     */
    @Test
    public void dayOfTfRecordingsPlaysFromTappedTimeFollowsOnAndGoesBackToLive() throws Exception {
        registerMonitor();
        V2DevicePlayActivity a = open(20001);
        TimeLineView ruler = a.findViewById(R.id.play_timeline);
        TextView video = a.findViewById(R.id.play_video);

        // Scrolling to yesterday loads that day's TF-card index: two recordings.
        long first = (day + 10 * 3600) * 1000L;
        // The tap at 10:05 is what brings yesterday's index in; the 14:00 cloud recording stays
        // out of the rects.
        tapAt(ruler, first + 300_000L);
        List<TimeRect> rects = ruler.getTimeRects();
        assertEquals(2, rects.size());
        assertEquals(first, rects.get(0).startTime.toMillis(false));

        // A tap on the first recording plays it from there.
        tapAt(ruler, first + 300_000L);
        // The video text is passed as the assertion message, so a failure shows what the screen
        // displayed instead.
        assertTrue(video.getText().toString(), video.getText().toString().startsWith("Playback "));
        assertTrue(XmSdkManager.getInstance().xmGetPlaybackController().isPlaying());

        // At the file's end the next recording follows.
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        settle();
        Time second = new Time();
        second.set(first + 3600_000L);
        assertEquals("Playback " + second.format("%Y-%m-%d %H:%M:%S"), video.getText().toString());

        // At the day's last file's end nothing follows: live view, not the same file again.
        ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
        settle();
        assertFalse(XmSdkManager.getInstance().xmGetPlaybackController().isPlaying());
        assertTrue(XmSdkManager.getInstance().xmGetRealplayController().isPlaying());

        // Back at now, live view returns.
        tapAt(ruler, System.currentTimeMillis());
        assertFalse(XmSdkManager.getInstance().xmGetPlaybackController().isPlaying());
        assertTrue(XmSdkManager.getInstance().xmGetRealplayController().isPlaying());
    }

    @Test
    public void alarmClipPlaysBackAtTheClipsTime() throws Exception {
        registerMonitor();
        // The clip at 11:02 yesterday lies inside the 11:00 TF recording; with NeedPlayBack and
        // from_alarm set, the screen opens in playback at the clip's own start, not the
        // recording's, and live view never starts.
        long clip = (day + 11 * 3600 + 120) * 1000L;
        Intent intent = new Intent(app, V2DevicePlayActivity.class).putExtra("ID", 20001)
                .putExtra("RemoteBeginTime", clip).putExtra("RemoteEndTime", clip + 60_000L)
                .putExtra("NeedPlayBack", true).putExtra("from_alarm", true).putExtra("alarm_type", 2);
        V2DevicePlayActivity a = open(intent);

        Time start = new Time();
        start.set(clip);
        assertEquals("Playback " + start.format("%Y-%m-%d %H:%M:%S"),
                ((TextView) a.findViewById(R.id.play_video)).getText().toString());
        assertFalse(XmSdkManager.getInstance().xmGetRealplayController().isPlaying());
    }

    @Test
    public void calendarDayShowsThatDaysTfRecordings() throws Exception {
        registerMonitor();
        V2DevicePlayActivity a = open(20001);
        TimeLineView ruler = a.findViewById(R.id.play_timeline);
        // The screen opens on today, which has no recordings, so the ruler starts empty.
        assertEquals(0, ruler.getTimeRects().size());

        pickDay(a, day);
        // Picking yesterday moves the ruler's centre somewhere within that day's 86400 s and loads
        // both TF rects, the second at 11:00.
        long centre = ruler.getCenterTime().toMillis(false) / 1000L;
        assertTrue(centre >= day && centre < day + 86400);
        List<TimeRect> rects = ruler.getTimeRects();
        assertEquals(2, rects.size());
        assertEquals((day + 11 * 3600) * 1000L, rects.get(1).startTime.toMillis(false));
    }

    @Test
    public void unpaidCloudOpensThePurchasePage() throws Exception {
        registerMonitor();
        V2DevicePlayActivity a = open(20001);
        // The cloud tab with no cloud order set starts the purchase page for a result.
        a.findViewById(R.id.vStoreCloud).performClick();
        settle();
        assertEquals(ActivityCloudStoragePurchase.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void noTfCardAndUnpaidCloudSuggestsBuyingCloud() throws Exception {
        registerMonitor();
        // Camera 20004 has neither a TF card nor a cloud order, so the TF tab shows a dialog
        // suggesting cloud, and its OK button leads to the purchase page.
        V2DevicePlayActivity a = open(20004);
        a.findViewById(R.id.vStoreTf).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_tf_card_suggest_buy_cloud),
                ((TextView) dialog.findViewById(R.id.dialog_content_id)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals(ActivityCloudStoragePurchase.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void paidCloudShowsAndPlaysTheDaysCloudRecordings() throws Exception {
        registerMonitor();
        // An order for camera 20001 that expires 86400 s from now makes its cloud paid for this
        // test.
        XmSdkManager.setCloudOrder(20001, 1, (int) (System.currentTimeMillis() / 1000L) + 86400);
        V2DevicePlayActivity a = open(20001);
        TimeLineView ruler = a.findViewById(R.id.play_timeline);
        a.findViewById(R.id.vStoreCloud).performClick();
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());   // paid: no purchase page
        pickDay(a, day);
        // Only yesterday's 14:00 cloud file is shown; that day's TF files are not rects on the
        // cloud tab.
        List<TimeRect> rects = ruler.getTimeRects();
        assertEquals(1, rects.size());
        long cloud = (day + 14 * 3600) * 1000L;
        assertEquals(cloud, rects.get(0).startTime.toMillis(false));

        // The tap lands one minute into the cloud file, yet the video text names the file's start,
        // 14:00, and the cloud file controller plays instead of live view.
        tapAt(ruler, cloud + 60_000L);
        assertTrue(XmSdkManager.getInstance().xmGetFilePlayController().isCloudFileplaying());
        Time start = new Time();
        start.set(cloud);
        assertEquals("Cloud " + start.format("%Y-%m-%d %H:%M:%S"), ((TextView) a.findViewById(R.id.play_video)).getText().toString());
        assertFalse(XmSdkManager.getInstance().xmGetRealplayController().isPlaying());
    }

    @Test
    public void dragIntoAGapPlaysTheNextRecordingAndAfterTheLastGoesLive() throws Exception {
        registerMonitor();
        V2DevicePlayActivity a = open(20001);
        TimeLineView ruler = a.findViewById(R.id.play_timeline);
        TextView video = a.findViewById(R.id.play_video);
        tapAt(ruler, (day + 10 * 3600 + 300) * 1000L);   // loads the day

        // 100 px to the left moves the centre on by 25 minutes: 10:30, between the two recordings.
        long now = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 10, 0));
        settle();
        // Releasing inside the gap does not stay there: the next recording, at 11:00, plays from
        // its start, and the ruler's centre moves to 11:00 as well.
        Time next = new Time();
        next.set((day + 11 * 3600) * 1000L);
        assertEquals("Playback " + next.format("%Y-%m-%d %H:%M:%S"), video.getText().toString());
        assertEquals(next.toMillis(false), ruler.getCenterTime().toMillis(false));

        // After the day's last recording there is nothing to play: live view.
        tapAt(ruler, (day + 12 * 3600) * 1000L);
        assertFalse(XmSdkManager.getInstance().xmGetPlaybackController().isPlaying());
        assertTrue(XmSdkManager.getInstance().xmGetRealplayController().isPlaying());
    }

    @Test
    public void cloudRecordingsOlderThanThePlanKeepsAreNotShown() throws Exception {
        registerMonitor();
        XmSdkManager.setCloudOrder(20001, 1, (int) (System.currentTimeMillis() / 1000L) + 86400);
        V2DevicePlayActivity a = open(20001);
        a.findViewById(R.id.vStoreCloud).performClick();
        settle();
        pickDay(a, day - 7 * 86400 + 12 * 3600);   // 8 days ago: the seeded plan keeps 7
        // The picked noon falls on the same day as the 14:00 cloud recording seeded seven days
        // before day, yet no rect appears.
        assertEquals(0, ((TimeLineView) a.findViewById(R.id.play_timeline)).getTimeRects().size());
    }

    /**
     * Opens the screen without settle and takes camera 20001 offline in the SDK while the list's
     * monitor still holds it as online.
     */
    @Test
    public void aCameraThatDoesNotAnswerIsAskedAgainAfterAPauseAndThenNoMore() throws Exception {
        registerMonitor();
        V2DevicePlayActivity a = Robolectric.buildActivity(V2DevicePlayActivity.class,
                new Intent(app, V2DevicePlayActivity.class).putExtra("ID", 20001)).setup().get();
        ShadowLooper.idleMainLooper();
        ((TimeLineView) a.findViewById(R.id.play_timeline)).draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        // The list still shows the camera online, but it no longer answers: the version query fails.
        XmSdkManager.getInstance().setDeviceOnline(20001, false);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Ten rounds of 1.1 s of fake time each run tasks one at a time until the queue is idle;
        // if 1000 tasks run without the queue going idle, the assertion fails, so a camera asked
        // again and again without a pause would fail the test.
        for (int second = 0; second < 10; second++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
            for (int task = 0; !main.isIdle(); task++) {
                assertTrue("the main thread never gets idle", task < 1000);
                main.runOneTask();
            }
        }
    }
}
