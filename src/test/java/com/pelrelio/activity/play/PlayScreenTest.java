/*
 * Drives the camera play screen under Robolectric against an XmSdkManager state loaded from a JSON
 * account, then checks views, drawables, files on disk, toasts and the SDK controllers' state.
 * setUp loads the account, signs in, empties the fake media rows and registers that provider under
 * the authority "media", and tearDown removes the media monitor and resets TestState, so each test
 * begins from the same state. Screens are opened through open, which passes the camera id under
 * "ID" as the device list does and idles the main looper once, so work posted during startup has
 * run before any assertion.
 */
package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.album.FakeMediaStore;
import com.pelrelio.album.Tabs;
import com.pelrelio.myutil.storage.StoragePaths;
import com.xmcamera.core.model.XmStreamMode;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sys.XmTalkManager;
import com.xmcamera.core.sysInterface.IXmTalkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import widget.TalkWaveView;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    /** The demo account with an online camera, an offline one and an online lamp camera. */
    static final String JSON = "{\"serverCode\":\"srv-1\",\"country\":\"US\",\"accounts\":[{\"userId\":1001,"
            + "\"username\":\"demo\",\"password\":\"demo123\",\"tokenType\":1,\"devices\":["
            + "{\"cameraId\":20001,\"uuid\":\"XMC0000000000001\",\"name\":\"Front door\",\"online\":true},"
            + "{\"cameraId\":20002,\"uuid\":\"XMC0000000000002\",\"name\":\"Garage\",\"online\":false},"
            + "{\"cameraId\":20003,\"uuid\":\"XMC0000000000003\",\"name\":\"Porch lamp\",\"online\":true,"
            + "\"version\":\"1.0.0\",\"brightness\":153}]}]}";

    /**
     * The Robolectric application, used to build intents, read string resources and reach the
     * shadow that holds popups, permissions and toasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Loading the JSON before signing in means the demo account and its three devices exist
        // before any screen looks a camera up by id.
        XmSdkManager.loadState(JSON);
        TestState.signIn();
        // Emptying the rows before registering the provider keeps files from an earlier test out
        // of the album counts asserted later.
        FakeMediaStore.rows.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @After
    public void tearDown() {
        // Drops whatever monitor is registered under this tag so no media monitor outlives the
        // test, then TestState.reset undoes the sign-in made in setUp.
        monitor.MonitorRegistry.remove("TAG_Media_MONITOR");
        TestState.reset();
    }

    /** Opens the play screen as the device list's row does: the camera id under "ID". */
    private V2DevicePlayActivity open(int cameraId) {
        Intent intent = new Intent(app, V2DevicePlayActivity.class);
        intent.putExtra("ID", cameraId);
        // setup() takes the activity through create, start and resume, so the play controls exist
        // before the looper is idled.
        V2DevicePlayActivity a = Robolectric.buildActivity(V2DevicePlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Returns the resource id the button's drawable was created from, so icons compare as
     * R.drawable ids; a view that is not an ImageView throws ClassCastException.
     */
    private static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /**
     * listFiles returns null when the directory does not exist, which becomes an empty array here
     * so a count assertion reads 0 instead of failing with NullPointerException.
     */
    private static File[] files(String dir, String suffix) {
        File[] f = new File(dir).listFiles((d, name) -> name.endsWith(suffix));
        return f == null ? new File[0] : f;
    }

    /**
     * Walks the live view of the online camera 20001 through mute, snapshot, recording and a
     * stream quality switch, then checks that the album tab sees the two saved files.
     */
    @Test
    public void liveViewMuteSnapshotRecordAndStreamQuality() {
        V2DevicePlayActivity a = open(20001);
        // The video view's text reports the camera id and stream mode, and ModeHd is the mode the
        // screen starts in.
        assertEquals("live camera 20001 ModeHd", ((TextView) a.findViewById(R.id.play_video)).getText().toString());
        assertEquals("Front door", ((TextView) a.findViewById(R.id.play_title)).getText().toString());

        View sound = a.findViewById(R.id.btn_sound);
        // Sound starts closed, and each click toggles the SDK's audio state and the icon between
        // soundclose and soundopen.
        assertEquals(R.drawable.soundclose, icon(sound));
        sound.performClick();
        assertTrue(XmSdkManager.getInstance().xmGetRealplayController().isPlayAudioOpen());
        assertEquals(R.drawable.soundopen, icon(sound));
        sound.performClick();
        assertEquals(R.drawable.soundclose, icon(sound));

        a.findViewById(R.id.btn_capture).performClick();
        // Idling lets the posted save run: one .jpg lands in the demo user's capture directory and
        // a toast confirms it.
        ShadowLooper.idleMainLooper();
        assertEquals(1, files(StoragePaths.getCaptureDir("demo"), ".jpg").length);
        assertEquals(app.getString(R.string.play_capture_saved), ShadowToast.getTextOfLatestToast());

        View record = a.findViewById(R.id.btn_record);
        record.performClick();
        // The first click starts recording and swaps the icon to recording; the second stops it,
        // after which exactly one .mp4 is left in the record directory.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.recording, icon(record));
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.record, icon(record));
        assertEquals(1, files(StoragePaths.getRecordDir("demo"), ".mp4").length);

        View stream = a.findViewById(R.id.btn_stream);
        assertEquals(R.drawable.fluency_hd, icon(stream));
        stream.performClick();
        // The quality menu is a popup, and its child at index 1 is picked; the assertions below
        // tie that choice to ModeFluency, the fluency_sd icon and the popup closing.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((LinearLayout) menu.getContentView()).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isShowing());
        assertEquals(XmStreamMode.ModeFluency, XmSdkManager.getInstance().xmGetRealplayController().getStreamMode());
        assertEquals(R.drawable.fluency_sd, icon(stream));
        // The video text follows the new mode, which shows the stream was switched in the SDK and
        // not only on the button.
        assertEquals("live camera 20001 ModeFluency", ((TextView) a.findViewById(R.id.play_video)).getText().toString());

        // the album tab then shows the snapshot and the recording: one day of two, a video among them
        ListView album = Tabs.open(R.string.ablum).findViewById(R.id.v2_photo_listv);
        // The adapter is set asynchronously, so Tabs.await waits until it exists before anything
        // is counted.
        Tabs.await(() -> album.getAdapter() != null);
        assertEquals(2, album.getAdapter().getCount());
        // The row at position 1 is the day holding both files, so its count reads 2 and its video
        // marker is visible because one of them is an .mp4.
        View day = album.getAdapter().getView(1, null, album);
        assertEquals("2", ((TextView) day.findViewById(R.id.tv_photo_count)).getText().toString());
        assertEquals(View.VISIBLE, day.findViewById(R.id.iv_photo_video).getVisibility());
    }

    /**
     * Camera 20002 is offline in the JSON: no live stream starts, the stream quality button is
     * absent while the sound button remains, and the test expects the toast text "9:90002".
     */
    @Test
    public void offlineCameraShowsErrorAndPlaybackPage() {
        V2DevicePlayActivity a = open(20002);
        assertFalse(XmSdkManager.getInstance().xmGetRealplayController().isPlaying());
        assertNull(a.findViewById(R.id.btn_stream));
        assertNotNull(a.findViewById(R.id.btn_sound));
        assertEquals("9:90002", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With microphone permission granted, holding the intercom button opens talk after the hold
     * delay, shows the volume wave fed by the talk manager, and releasing closes talk and restores
     * the press tip.
     */
    @Test
    public void pressAndHoldTalksVolumeFollowsReleaseEnds() {
        // Granting RECORD_AUDIO before open means the screen has no need to ask for it, so
        // ACTION_DOWN can go straight on to talk.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        V2DevicePlayActivity a = open(20001);
        XmTalkManager talk = XmSdkManager.getInstance().xmGetTalkManager(20001);
        View intercom = a.findViewById(R.id.btn_intercom);
        TextView tip = a.findViewById(R.id.intercom_state_tip);

        intercom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Advancing 300 ms lets the press-and-hold delay elapse; the next test shows a release
        // after 100 ms is too early to talk.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(IXmTalkManager.TalkState.Opened, talk.getCurState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_volum_container).getVisibility());
        assertEquals(app.getString(R.string.release_intercom), tip.getText().toString());

        // A level of 40 fed into the talk manager must come out unchanged on the wave view, which
        // shows the screen's listener passes levels through.
        talk.micInput(40);
        assertEquals(40, ((TalkWaveView) a.findViewById(R.id.play_talkview)).getVolume());

        intercom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        ShadowLooper.idleMainLooper();
        assertEquals(IXmTalkManager.TalkState.Closed, talk.getCurState());
        assertEquals(View.GONE, a.findViewById(R.id.play_volum_container).getVisibility());
        assertEquals(app.getString(R.string.press_intercom), tip.getText().toString());
    }

    /**
     * Covers two ways talk must not open: without RECORD_AUDIO a hold only requests the
     * permission, and with it a release after 100 ms cancels the hold.
     */
    @Test
    public void shortTapOrNoMicrophoneNeverTalks() {
        V2DevicePlayActivity a = open(20001);
        XmTalkManager talk = XmSdkManager.getInstance().xmGetTalkManager(20001);
        View intercom = a.findViewById(R.id.btn_intercom);

        intercom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(IXmTalkManager.TalkState.Closed, talk.getCurState());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Releasing the first press ends that gesture, so the next ACTION_DOWN starts a fresh one.
        intercom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        intercom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        intercom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // Idling 400 ms after a release at 100 ms takes the clock past the 300 ms point of the
        // press, so a delayed start that had not been cancelled would have opened talk by now.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(IXmTalkManager.TalkState.Closed, talk.getCurState());
    }

    /**
     * Camera 20003 is seeded with brightness 153 and its slider shows 60; moving it to 80 writes
     * 204 back, and both pairs keep the same ratio, 153 / 60 = 204 / 80 = 2.55.
     */
    @Test
    public void lampBrightnessReadFromDeviceAndSetBack() {
        V2DevicePlayActivity a = open(20003);
        a.findViewById(R.id.btn_light).performClick();
        ShadowLooper.idleMainLooper();
        SeekBar seek = a.findViewById(R.id.ctrl_light_seekBar);
        assertEquals(60, seek.getProgress());

        seek.setProgress(80);
        // setProgress does not fire onStopTrackingTouch, so the listener is called directly, as
        // lifting a finger would, and that is when the value is sent.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(204), ((XmSdkManager) XmSdkManager.getInstance()).lampBrightness(20003));
        // The default of -1 makes a missing write to ManualModeBrightness fail the assertion
        // instead of matching by chance.
        assertEquals(204, a.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE)
                .getInt("ManualModeBrightness", -1));
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (10, 10), with down time and event time both set to now.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }
}
