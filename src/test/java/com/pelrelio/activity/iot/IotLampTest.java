/*
 * Opens the lamp settings screen the way the device list does, then checks that each control both
 * shows and writes the lamp record the SDK keeps for LAMP. setUp loads JSON, signs in, asks
 * BindNavigator for the lamp screen and builds IotLampActivity from the captured intent. Tests
 * click or drive listeners, call settle, and read the record back through lamp(). The page tabs
 * are fragments in host.pages and are shown by page(). tearDown resets the process-wide state.
 */
package com.pelrelio.activity.iot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.main.V2MainActivity;
import com.xmcamera.core.model.XmIotLamp;
import com.xmcamera.core.sys.XmSdkManager;

import navigation.BindNavigator;
import request.IotRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IotLampTest {
    static final String LAMP = "XMI0000000000009";
    /**
     * One account with a camera and a lamp; the lamp starts off, with brightness 40, colour
     * temperature 6500 and colour [120,0.5,1], values the tests read back.
     */
    static final String JSON = "{\"accounts\":[{\"userId\":1001,\"username\":\"demo\",\"password\":\"demo123\",\"devices\":["
            + "{\"cameraId\":20001,\"uuid\":\"XMC0000000000001\",\"name\":\"Front door\",\"online\":true,"
            + "\"schedule\":[{\"start\":1080,\"end\":1320,\"days\":96},{\"start\":540,\"end\":1080,\"days\":31}]},"
            + "{\"cameraId\":20009,\"uuid\":\"" + LAMP + "\",\"name\":\"Desk lamp\",\"online\":true,\"iotType\":1,"
            + "\"lamp\":{\"on\":false,\"colorTemp\":6500,\"brightness\":40,\"color\":[120,0.5,1]}}]}]}";

    IotLampActivity host;

    @Before
    public void setUp() {
        XmSdkManager.loadState(JSON);
        TestState.signIn();
        // opened as the device list opens a lamp's row
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        IotRequest request = new IotRequest();
        request.cameraId = 20009;
        request.deviceName = "Desk lamp";
        request.uuid = LAMP;
        BindNavigator.openIotLampSettings(main, request, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        host = Robolectric.buildActivity(IotLampActivity.class, intent).setup().get();
        assertEquals("Desk lamp", ((TextView) host.findViewById(R.id.tv_bar_title)).getText().toString());
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    static XmIotLamp lamp() {
        // Reads the SDK's current record, so assertions see what the screen actually sent rather
        // than the host's own copy.
        return XmSdkManager.getInstance().xmGetIotLamp(LAMP);
    }

    static void settle() {
        // Background tasks post to the main looper, and main tasks can queue more work, so five
        // alternating rounds let such chains finish.
        for (int i = 0; i < 5; i++) {
            TestState.runTasks();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Shows the tab's page (its onQueueIdle runs once the main looper is idle). */
    void page(int tab) {
        host.findViewById(tab).performClick();
        settle();
    }

    @Test
    public void switchTogglesLampInSdk() {
        TextView state = host.findViewById(R.id.tvSwitch);
        assertEquals(host.getString(R.string.iot_lamp_off), state.getText().toString());
        // Each click flips the switch; the second click checks that the off state is written too,
        // not only on.
        host.findViewById(R.id.vLamp).performClick();
        settle();
        assertTrue(lamp().on);
        assertEquals(host.getString(R.string.iot_lamp_on), state.getText().toString());
        host.findViewById(R.id.vLamp).performClick();
        settle();
        assertFalse(lamp().on);
    }

    @Test
    public void brightnessSliderShowsAndSetsLampBrightness() {
        // pages[1] is the brightness page; its view exists only after its tab has been shown.
        IotLampBrightFragment f = (IotLampBrightFragment) host.pages[1];
        page(R.id.vTabBright);
        SeekBar seek = f.getView().findViewById(R.id.vSeekBright);
        assertEquals(40, seek.getProgress());
        // showing the page again resends the values but the stored state stays
        assertEquals(40, lamp().brightness);

        // Drives the listener as a drag would: a change from the user, then the end of the touch;
        // the record is read only after both.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onProgressChanged(seek, 70, true);
        l.onStopTrackingTouch(seek);
        settle();
        assertEquals(70, lamp().brightness);
        // Colour temperature stays 6500, so a brightness change leaves the other fields of the
        // record alone.
        assertEquals(6500, lamp().colorTemp);
        assertEquals(70, host.lamp.brightness);
    }

    @Test
    public void colourPickAndAutoChangeWithSpeedReachSdk() {
        IotLampColorControlFragment color = (IotLampColorControlFragment) host.pages[2];
        page(R.id.vTabColor);
        View palette = color.getView().findViewById(R.id.vPaletteContainer);
        // The palette needs a size for touch positions to map. The assertions expect the first
        // value to follow x (180 of 360 gives 180) and the second to be 1 minus y over height (25
        // of 100 gives 0.75).
        palette.layout(0, 0, 360, 100);
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 180, 25, 0));
        settle();
        assertArrayEquals(new float[]{180, 0.75f, 1f}, lamp().color, 0.001f);

        IotLampColorAutoChangeFragment auto = (IotLampColorAutoChangeFragment) host.pages[3];
        page(R.id.vTabAuto);
        // Selects the third colour slot. Here x 36 and y 0 give {36,1,1}, and the check that
        // palette[0] stays 288 shows that only the chosen slot is replaced.
        auto.getView().findViewById(R.id.ivColor2).performClick();
        View autoPalette = auto.getView().findViewById(R.id.vPaletteContainer);
        autoPalette.layout(0, 0, 360, 100);
        autoPalette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 36, 0, 0));
        settle();
        assertArrayEquals(new float[]{36, 1f, 1f}, lamp().palette[2], 0.001f);
        assertArrayEquals(new float[]{288, 1f, 1f}, lamp().palette[0], 0.001f);

        host.findViewById(R.id.vAutoChange).performClick();
        settle();
        assertTrue(lamp().autoChange);
        host.findViewById(R.id.vSpeed).performClick();
        settle();
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("speed");
        NumberPicker np = picker.getDialog().findViewById(R.id.vNumPicker);
        // The picker opens on the stored speed of 5; confirming 12 writes that value to the
        // record.
        assertEquals(5, np.getValue());
        np.setValue(12);
        ((Button) picker.getDialog().findViewById(R.id.vOk)).performClick();
        settle();
        assertEquals(12, lamp().autoChangeSpeed);
        host.findViewById(R.id.vAutoChange).performClick();
        settle();
        assertFalse(lamp().autoChange);
        // Turning auto change off keeps the stored speed.
        assertEquals(12, lamp().autoChangeSpeed);
    }

    @Test
    public void refusedChangeKeepsRecordAndSaysSo() {
        // After sign-out the write is refused, so the host keeps its off record and label and
        // shows set_fail.
        XmSdkManager.getInstance().xmLogout();
        host.findViewById(R.id.vLamp).performClick();
        settle();
        assertFalse(host.lamp.on);
        assertEquals(host.getString(R.string.iot_lamp_off), ((TextView) host.findViewById(R.id.tvSwitch)).getText().toString());
        assertEquals(host.getString(R.string.set_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownLampClosesHost() {
        // The uuid is the camera's, not a lamp's, so no lamp record is found and the host finishes
        // during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IotLampActivity.class)
                .putExtra("uuid", "XMC0000000000001");
        IotLampActivity other = Robolectric.buildActivity(IotLampActivity.class, intent).setup().get();
        assertTrue(other.isFinishing());
    }
}
