/*
 * Robolectric tests that start the app's main screen against a fake camera SDK and check its
 * device list tab. Each test loads a JSON account state into XmSdkManager and signs in before
 * V2MainActivity is built. It then takes the activity's first fragment as the list and acts on it,
 * through SDK calls, touches on row views, dialogs and broadcasts. The outcome is read back from
 * the adapter's items, from toasts, from the dialogs being shown and from the intents the activity
 * started. tearDown clears the shared sign-in state and the monitor registry, and
 * DeviceRowActionsTest reuses this instance's fields and its static helpers.
 */
package com.pelrelio.activity.main.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import devicelist.DeviceListItem;
import expandable.ListItem;

/** The device list tab, run from the start: sign in, the launcher, its first tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Four devices: 20001 is online with lamp features, "lampMode":2 and a TF card, 20002 is
     * offline, 20003 has "iotType":1, and 20004 has "ownerType":1 with an empty permission list.
     * The tests treat 20004 as a shared camera that lacks the settings permission. This is a
     * comma-joined fragment without brackets, so that state() can wrap it and other tests can
     * append or replace entries.
     */
    static final String CAMERAS = "{\"cameraId\":20001,\"uuid\":\"U1\",\"name\":\"Front door\",\"online\":true,"
            + "\"version\":\"6.1.2\",\"features\":[\"Feature_Lamp_D\",\"Feature_PIR\"],\"lampMode\":2,\"tfCard\":true},"
            + "{\"cameraId\":20002,\"uuid\":\"U2\",\"name\":\"Garage\",\"online\":false,\"version\":\"5.0.1\"},"
            + "{\"cameraId\":20003,\"uuid\":\"U3\",\"name\":\"Porch lamp\",\"online\":true,\"iotType\":1},"
            + "{\"cameraId\":20004,\"uuid\":\"U4\",\"name\":\"Attic@alice\",\"online\":true,\"ownerType\":1,"
            + "\"permissions\":[]}";

    /**
     * Set by launch() and read by the helpers; DeviceRowActionsTest reads it through its own
     * instance.
     */
    V2MainActivity main;
    FragmentDeviceListV3 list;

    /**
     * Wraps a device fragment in a one-account state on server "srv-1"; an empty string gives an
     * account with no devices.
     */
    static String state(String devices) {
        return "{\"serverCode\":\"srv-1\",\"country\":\"US\",\"accounts\":[{\"userId\":1001,\"username\":\"demo\","
                + "\"password\":\"demo123\",\"devices\":[" + devices + "]}]}";
    }

    void start(String devices) {
        launch(state(devices));
    }

    /**
     * The order matters: the SDK state and the sign-in must be in place before the activity is
     * created, because the activity builds its list while it starts.
     */
    void launch(String state) {
        XmSdkManager.loadState(state);
        TestState.signIn();
        // setup() takes the activity through create, start, resume and becoming visible.
        main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        idle();
        // This assumes the device list fragment is the first one the activity's fragment manager
        // holds.
        list = (FragmentDeviceListV3) main.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Each of the six calls moves the main looper clock on by 500 ms and runs what falls due, so
     * work posted with a delay of up to 3 s has run by the time this returns.
     */
    static void idle() {
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Adapter order, with "(off)" appended for an offline device; for example, Garage offline
     * reads "Garage(off)".
     */
    List<String> names() {
        List<String> out = new ArrayList<>();
        for (ListItem item : list.adapter.getData()) {
            DeviceListItem d = (DeviceListItem) item;
            out.add(d.device.getDevInfo().getmName() + (d.device.isOnline() ? "" : "(off)"));
        }
        return out;
    }

    /** The monitor is shared through a static registry: each run of the app starts without one. */
    @After
    public void tearDown() {
        // Both steps are needed whenever the app runs again in the same test, as
        // listsCamerasAndLampsOnlineFirstThenByNameOrTheEmptyView does halfway through.
        TestState.reset();
        monitor.MonitorRegistry.remove("TAG_DEV_MONITOR");
    }

    /**
     * Matches the device's model name, not the row label: for 20004 that is "Attic@alice".
     */
    View row(String name, int viewId) {
        for (int pos = 0; pos < list.adapter.getData().size(); pos++) {
            DeviceListItem d = (DeviceListItem) list.adapter.getData().get(pos);
            if (d.device.getDevInfo().getmName().equals(name)) {
                ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.vAlarmList)).scrollToPosition(pos);
                idle();
                View v = list.adapter.getViewByPosition(pos, viewId);
                assertNotNull(name + " row", v);
                return v;
            }
        }
        // Reached only when no device has this name.
        throw new AssertionError("no row " + name);
    }

    /** The showing info dialog that says this. */
    static PwInfoDialog dialog(int textRes) {
        return dialog(org.robolectric.RuntimeEnvironment.getApplication().getString(textRes));
    }

    /**
     * Takes the first showing dialog that has a TextView with exactly this text. A matching dialog
     * of another class fails the cast.
     */
    static PwInfoDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && says(d.getWindow().getDecorView(), text)) {
                return (PwInfoDialog) d;
            }
        }
        throw new AssertionError("no dialog saying " + text);
    }

    /**
     * Depth-first search of the view tree, comparing the whole text of each TextView.
     */
    static boolean says(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (says(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Idles afterwards, so the confirm handler and anything it posts have run before the caller
     * asserts.
     */
    static void ok(Dialog d) {
        d.findViewById(R.id.dialog_ok).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each call removes the intent it returns from Robolectric's queue, so two calls never return
     * the same start.
     */
    Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsCamerasAndLampsOnlineFirstThenByNameOrTheEmptyView() {
        start(CAMERAS);
        // Online devices come first, sorted by name (A, F, P), then offline ones, so Garage comes
        // last although G sorts before P.
        assertEquals(List.of("Attic@alice", "Front door", "Porch lamp", "Garage(off)"), names());
        assertEquals("Front door", ((TextView) row("Front door", R.id.dev_name)).getText().toString());
        // Clears the first run's state so that start("") runs against a fresh sign-in and
        // registry.
        tearDown();
        start("");
        assertTrue(list.adapter.getData().isEmpty());
        // With no devices the adapter holds no items and shows its empty view.
        assertNotNull(list.adapter.getEmptyView().findViewById(R.id.device_empty_view));
    }

    @Test
    public void followsOfflineRenameRemovalAndAFailedRefreshWithItsRetry() {
        start(CAMERAS);
        XmSdkManager sdk = XmSdkManager.getInstance();
        // Three changes are made in the SDK and are picked up by one refresh of the list's
        // monitor.
        sdk.setDeviceOnline(20001, false);
        sdk.xmFindDevice(20003).setmName("Side lamp");
        sdk.xmDeleteDevice(20002, "U2", null);
        list.monitor.refresh();
        idle();
        // Garage is gone. The renamed lamp sorts among the online devices, and Front door, now
        // offline, moves to the end.
        assertEquals(List.of("Attic@alice", "Side lamp", "Front door(off)"), names());

        // With the server unreachable the refresh fails, and the list shows a retry dialog.
        sdk.setServerReachable(false);
        list.monitor.refresh();
        idle();
        PwInfoDialog failed = dialog(R.string.refresh_failed_try_again);
        // Reachability is restored before OK is pressed, so the retry that OK triggers succeeds
        // and the list is unchanged.
        sdk.setServerReachable(true);
        ok(failed);
        assertEquals(List.of("Attic@alice", "Side lamp", "Front door(off)"), names());
    }

    /**
     * Sends a down at y 0, moves to 50 and then to 400, and lifts at 400, all at x 10 with event
     * times 0 to 3.
     */
    static void pull(View layout) {
        float[] ys = {0, 50, 400, 400};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i, actions[i], 10, ys[i], 0));
        }
    }

    @Test
    public void pullingTheListDownReloadsIt() throws InterruptedException {
        start(CAMERAS);
        XmSdkManager.getInstance().xmFindDevice(20002).setmName("Barn");
        // Barn stays offline under its new name, and Front door joins it among the offline rows.
        XmSdkManager.getInstance().setDeviceOnline(20001, false); // its lamp mode read fails, retried on a worker
        pull(main.findViewById(R.id.vRefreshLayout));
        // A real sleep is needed, since idle() only runs the main looper and not the worker
        // threads.
        Thread.sleep(100); // the lamp modes are read off the main thread
        idle();
        // Offline rows are also sorted by name: Barn before Front door.
        assertEquals(List.of("Attic@alice", "Porch lamp", "Barn(off)", "Front door(off)"), names());
        // The refresh indicator must be turned off once the reload is done.
        assertTrue(!((com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout) main.findViewById(R.id.vRefreshLayout)).isRefreshing());
    }

    /** An online camera's row opens live view: DeviceListJoinsTest. */
    @Test
    public void tappingAnOfflineCameraSaysSo() {
        start(CAMERAS);
        // Garage is offline, so the play control only shows a toast.
        row("Garage", R.id.dev_play).performClick();
        assertEquals(main.getString(R.string.camera_is_not_online), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsOpenForAnOwnedCameraNotForASharedOneWithoutThePermission() {
        start(CAMERAS);
        // An owned camera opens its settings with its id as the extra "device_camera_id".
        row("Front door", R.id.vLayoutSetting).performClick();
        Intent settings = started();
        assertEquals(com.pelrelio.activity.device.DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(20001, settings.getIntExtra("device_camera_id", 0));
        // 20004's permission list is empty, so it gets a toast and no activity starts.
        row("Attic@alice", R.id.vLayoutSetting).performClick();
        assertEquals(main.getString(R.string.you_do_not_have_this_permission), toast());
        assertNull(started());
    }

    @Test
    public void deletingACameraAsksThenTheSdkDeletesItAndTheRowGoes() {
        start(CAMERAS);
        // Offline cameras have their own delete control, and it asks for confirmation first.
        row("Garage", R.id.vLayoutDeleteOffline).performClick();
        ok(dialog(R.string.continue_to_unbind_the_camera));
        // The SDK no longer knows 20002, and the row has left the adapter.
        assertNull(XmSdkManager.getInstance().xmFindDevice(20002));
        assertEquals(List.of("Attic@alice", "Front door", "Porch lamp"), names());
    }

    @Test
    public void losingWifiAndMobileShowsTheNoNetworkTip() {
        start(CAMERAS);
        org.robolectric.shadows.ShadowConnectivityManager net =
                shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both Wi-Fi and mobile are marked disconnected and the active network is cleared, so no
        // network is left.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
        net.setActiveNetworkInfo(null);
        // The list's connectivity receiver runs only on this broadcast, not on the shadow changes
        // themselves.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_netormgr_tip).getVisibility());
        assertEquals(main.getString(R.string.your_phone_have_no_net),
                ((TextView) main.findViewById(R.id.tv_netormgr_tip)).getText().toString());
    }

    @Test
    public void aDeleteResultForACameraTheSdkNoLongerKnowsChangesNothing() {
        start(CAMERAS);
        // A result with code 105 for camera 29999, which the SDK does not hold, must leave all
        // four rows as they were.
        list.onActivityResult(105, 1, new Intent().putExtra("cameraId", 29999));
        idle();
        assertEquals(List.of("Attic@alice", "Front door", "Porch lamp", "Garage(off)"), names());
    }

    /** The prefix of a camera hotspot's name, read from the fragment's own check so that no other file repeats it. */
    static String hotspotPrefix() throws IOException {
        // Reads the fragment's source relative to the working directory in which the tests run.
        String src = new String(Files.readAllBytes(
                Paths.get("src/main/java/com/pelrelio/activity/main/device/FragmentDeviceListV3.java")), "UTF-8");
        // Captures the literal inside the first ssid.startsWith("...") call, so the test fails if
        // the fragment's check is written in another form.
        Matcher m = Pattern.compile("ssid\\.startsWith\\(\"([^\"]+)\"\\)").matcher(src);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void aLocalSignInOnACameraHotspotListsTheCamerasFoundOnTheLan() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is the prefix followed by "_20005", so the fragment treats the phone as joined
        // to a camera hotspot.
        shadowOf(info).setSSID(hotspotPrefix() + "_20005");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The replace puts "local":true just before the account's "devices" key, turning the
        // sign-in into a local one.
        launch(state("{\"cameraId\":20005,\"uuid\":\"U5\",\"name\":\"Shed\",\"online\":true,\"ownerType\":3}")
                .replace("\"devices\"", "\"local\":true,\"devices\""));
        assertEquals(2, list.adapter.getData().size()); // the camera found, then the item that closes the list
        assertEquals("Shed", ((TextView) row("Shed", R.id.dev_name)).getText().toString());
        shadowOf(info).setSSID("HomeNet"); // off the hotspot, a later local sign-in shows the cameras this one cached
        // Only TestState is reset here, so this second local sign-in starts with what the first
        // one left in place.
        TestState.reset();
        // No devices are in this state, so Shed can only come from what the first run cached.
        launch(state("").replace("\"devices\"", "\"local\":true,\"devices\""));
        assertEquals("Shed", ((TextView) row("Shed", R.id.dev_name)).getText().toString());
    }
}
