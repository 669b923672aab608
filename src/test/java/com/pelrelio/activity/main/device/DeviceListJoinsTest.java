/*
 * Starts the launcher signed in on Wi-Fi and follows the device list tab into the screens that its
 * rows and add button open. start() sets the network, signs in, builds V2MainActivity and keeps
 * the view of its FragmentDeviceListV3. Tests load a device state first, then click and read the
 * next started activity. The started monitor and the SDK state are process-wide, so tearDown
 * removes and resets both.
 */
package com.pelrelio.activity.main.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.iot.IotLampActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.xmcamera.core.sys.XmSdkManager;

import monitor.MonitorRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** From the start through the device list (tab 0) to the screens it opens: add device, play, lamp. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJoinsTest {
    /**
     * Replaces the JSON's closing brackets, adding an online device with iotType 1 as the last of
     * the account's devices.
     */
    static final String LAMP = ",{\"cameraId\":20003,\"uuid\":\"XMC0000000000003\",\"name\":\"Porch lamp\","
            + "\"online\":true,\"iotType\":1}]}]}";

    V2MainActivity main;
    View list;

    void start() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on Wi-Fi, not cellular
        TestState.signIn();
        main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // findFirst().get() throws if the launcher added no device list fragment, so the test
        // fails at start.
        list = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentDeviceListV3).findFirst().get().getView();
    }

    @After
    public void tearDown() {
        MonitorRegistry.remove("TAG_DEV_MONITOR"); // process-wide: the next test's sign-in starts its own
        TestState.reset();
    }

    /** The row's play area of the device with this name. */
    View row(String name) {
        RecyclerView rows = list.findViewById(R.id.vAlarmList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000); // tall enough for every row
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            TextView label = child.findViewById(R.id.dev_name);
            if (label != null && name.equals(label.getText().toString())) {
                // Returns the play area, where a click opens the device's screen, rather than the
                // row itself.
                return child.findViewById(R.id.dev_play);
            }
        }
        throw new AssertionError("no row " + name);
    }

    String nextOpened() {
        // Starts are posted, so the main looper is idled before the recorded intent is read; null
        // means nothing was opened.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void addButtonOpensQrScanner() {
        TestState.load();
        start();
        list.findViewById(R.id.v2_tv_addlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // bind in this country
        assertEquals(ScanningQRCodeActivity2.class.getName(), nextOpened());
    }

    @Test
    public void onlineCameraRowOpensPlayScreen() {
        TestState.load();
        start();
        row("Front door").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(V2DevicePlayActivity.class.getName(), next.getComponent().getClassName());
        // The play intent carries the camera's id under "ID".
        assertEquals(20001, next.getIntExtra("ID", 0));
    }

    /**
     * A camera the maker's cloud offers new firmware for asks first; once that version is ignored, it plays (one
     * without an offer plays at once: onlineCameraRowOpensPlayScreen).
     */
    @Test
    public void upgradeOfferAsksBeforePlayUntilIgnored() {
        // Adds a firmware offer of 6.2.0 with a note for the account's country, and marks Front
        // door as offered that version.
        XmSdkManager.loadState(TestState.JSON
                .replace("\"country\":\"US\",", "\"country\":\"US\",\"firmware\":{\"US\":{\"version\":\"6.2.0\","
                        + "\"note\":\"Sharper night view\"}},")
                .replace("\"Front door\",\"online\":true", "\"Front door\",\"online\":true,\"upgrade\":\"6.2.0\""));
        start();
        row("Front door").performClick();
        ShadowLooper.idleMainLooper();
        // The first showing dialog is the offer; its title and content carry the version and the
        // note, and no screen has started yet.
        Dialog ask = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get();
        assertEquals("6.2.0", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Sharper night view", ((TextView) ask.findViewById(R.id.dialog_content_id)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewGroup buttons = ask.findViewById(R.id.dialog_btn_layout);
        String noMore = main.getString(R.string.upgrade_app_nomore);
        // Taps the button whose text is the upgrade_app_nomore string, which ignores this version.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && noMore.equals(((Button) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        // With the version ignored, the same row opens the play screen directly.
        row("Front door").performClick();
        assertEquals(V2DevicePlayActivity.class.getName(), nextOpened());
    }

    @Test
    public void lampRowOpensLampScreen() {
        // The lamp is added through LAMP; its row opens the lamp screen, not the play screen.
        XmSdkManager.loadState(TestState.JSON.replace("]}]}", LAMP));
        start();
        row("Porch lamp").performClick();
        assertEquals(IotLampActivity.class.getName(), nextOpened());
    }
}
