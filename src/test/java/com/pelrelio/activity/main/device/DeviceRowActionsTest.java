/*
 * Robolectric tests of the controls inside a device row, each started through a DeviceListTest
 * instance so they share its state loading, sign-in and helpers. find() lays the list out tall
 * enough for every row to exist as a child, and it locates a row by the text of its name label,
 * not by the model name. The tests tap a control and then check the SDK, the adapter item's
 * fields, toasts, confirm dialogs and the next started activity. Some row work runs on worker
 * threads after a delay, so several tests poll with wall-clock deadlines, mixing real sleeps with
 * idle().
 */
package com.pelrelio.activity.main.device;

import static com.pelrelio.activity.main.device.DeviceListTest.dialog;
import static com.pelrelio.activity.main.device.DeviceListTest.idle;
import static com.pelrelio.activity.main.device.DeviceListTest.ok;
import static com.pelrelio.activity.main.device.DeviceListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The row's own controls (delete, lamp, alarm, encryption, share...), run from the start as DeviceListTest does. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRowActionsTest {
    /**
     * A plain instance, never run by JUnit itself. It supplies start(), the main activity, the
     * list and the started-intent queue to every test here.
     */
    final DeviceListTest app = new DeviceListTest();

    @After
    public void tearDown() {
        // Clears the sign-in state and the monitor registry, as DeviceListTest does after each of
        // its tests.
        app.tearDown();
    }

    /** A view of the row whose name shows this (the list laid out tall enough for every row). */
    View find(String name, int viewId) {
        // Matches on the label that is shown: for 20004 it reads "Attic", while the model name is
        // "Attic@alice".
        RecyclerView rows = app.main.findViewById(R.id.vAlarmList);
        rows.setItemAnimator(null); // a changed row's old view would stay among the children while it animates
        // An unspecified measure followed by an 8000 px tall layout binds every row as a child,
        // with no need to scroll.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 8000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.dev_name);
            if (label != null && name.equals(label.getText().toString())) {
                // Returns null if this row has no view with that id; the caller then fails when it
                // uses the view.
                return rows.getChildAt(i).findViewById(viewId);
            }
        }
        throw new AssertionError("no row " + name);
    }

    void tap(String name, int viewId) {
        find(name, viewId).performClick();
        idle();
    }

    String text(String name, int viewId) {
        return ((TextView) find(name, viewId)).getText().toString();
    }

    /**
     * Consumes the next started intent, so after a check, a later null result means nothing new
     * started.
     */
    String opened() {
        Intent next = app.started();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void droppingASharedCameraAndADeleteTheSdkRefuses() {
        // 20004 is given the delete permission, so its shared delete control can be used.
        app.start(DeviceListTest.CAMERAS.replace("\"permissions\":[]", "\"permissions\":[\"Ctrl_DeleteDevice\"]"));
        tap("Attic", R.id.vLayoutDelete);
        // For a shared camera the confirmation is the dialog about ending the share, and OK
        // removes 20004 from the SDK.
        ok(dialog(R.string.present_camera_will_be_relieve_share));
        assertNull(XmSdkManager.getInstance().xmFindDevice(20004));
        assertEquals(List.of("Front door", "Porch lamp", "Garage(off)"), app.names());

        tap("Garage", R.id.vLayoutDeleteOffline);
        // The SDK drops 20002 after the dialog appears and before OK is pressed, so the delete
        // that runs on confirm fails and shows a toast.
        XmSdkManager.getInstance().xmDeleteDevice(20002, "U2", null); // gone from the cloud meanwhile
        ok(dialog(R.string.continue_to_unbind_the_camera));
        assertEquals(app.main.getString(R.string.delete_camera_failed), toast());
    }

    int lampMode() {
        // The lamp mode the adapter item holds for 20001, not a value read back from the SDK.
        return app.list.adapter.findItemByCameraId(20001).mLedCtrlMode;
    }

    @Test
    public void lampRowShowsTheDeviceModeAndATapSetsAnother() {
        app.start(DeviceListTest.CAMERAS);
        assertEquals(2, lampMode()); // "lampMode":2 on the device
        // Tapping the close control changes the item's mode from 2 to 3 and shows a success toast.
        tap("Front door", R.id.img_led_ctrl_close);
        assertEquals(app.main.getString(R.string.set_suc), toast());
        assertEquals(3, lampMode());

        XmSdkManager.getInstance().setDeviceOnline(20001, false); // the lamp can't be reached
        // With the device offline the set fails, and the item keeps mode 3, so a failed set leaves
        // the mode alone.
        tap("Front door", R.id.img_led_ctrl_open);
        assertEquals(app.main.getString(R.string.set_fail), toast());
        assertEquals(3, lampMode());
    }

    /**
     * 20001 has new firmware with its alarm on; 20005 and 20006 have old firmware, and only 20006
     * has a TF card. 20009's version carries a ",combinealarm" suffix and it has the PIR feature.
     */
    static final String ALARMS = "{\"cameraId\":20001,\"uuid\":\"U1\",\"name\":\"Front door\",\"online\":true,"
            + "\"version\":\"6.1.2\",\"alarmOpen\":true},"
            + "{\"cameraId\":20005,\"uuid\":\"U5\",\"name\":\"Old hall\",\"online\":true,\"version\":\"5.0.1\"},"
            + "{\"cameraId\":20006,\"uuid\":\"U6\",\"name\":\"Old yard\",\"online\":true,\"version\":\"5.0.1\","
            + "\"tfCard\":true},"
            + "{\"cameraId\":20009,\"uuid\":\"U9\",\"name\":\"Porch\",\"online\":true,\"alarmOpen\":true,"
            + "\"version\":\"6.1.2,combinealarm\",\"features\":[\"Feature_PIR\"]}";

    /**
     * The alarm state the test reads from the item: 0 for on and 1 for off.
     */
    int alarm(int cameraId) {
        return app.list.adapter.findItemByCameraId(cameraId).device.getmAlarmState();
    }

    @Test
    public void alarmSwitchReadsTheCameraTurnsItOffAndChecksTheTfCardOnOldFirmware() {
        app.start(ALARMS);
        tap("Front door", R.id.vLayoutAlarm); // not known yet: read from the camera
        assertEquals(0, alarm(20001)); // on
        tap("Front door", R.id.vLayoutAlarm);
        assertEquals(1, alarm(20001)); // off
        // The monitor reads the device again; the test expects the state to stay 1, so the row
        // follows the camera.
        app.list.monitor.startMonitor(20001, null, true, true); // read back: the camera itself is off
        idle();
        assertEquals(1, alarm(20001));
        // Once the state is known, a tap on a new-firmware camera opens the alarm settings page.
        tap("Front door", R.id.vLayoutAlarm); // new firmware: the alarm settings
        assertEquals(DeviceAlarmTypeSettingActivity2.class.getName(), opened());
        tap("Porch", R.id.vLayoutAlarm);
        tap("Porch", R.id.vLayoutAlarm); // PIR: its combine alarm is set off, the row follows the camera
        assertEquals(1, alarm(20009));

        tap("Old hall", R.id.vLayoutAlarm);
        // On old firmware the second tap checks for a TF card: without one there is a failure
        // toast and no page opens.
        tap("Old hall", R.id.vLayoutAlarm); // old firmware, no TF card
        assertEquals(app.main.getString(R.string.start_alert_failed), toast());
        assertNull(opened());
        tap("Old yard", R.id.vLayoutAlarm);
        tap("Old yard", R.id.vLayoutAlarm); // old firmware with a card
        assertEquals(DeviceAlarmTypeSettingActivity2.class.getName(), opened());
    }

    @Test
    public void anEncryptedCameraIsSetBackToTheDefaultPassword() {
        // The flag is set before the list starts, so the first load sees 20001 as encrypted.
        u7.EncryptionUtil.setEncryptedFlag(RuntimeEnvironment.getApplication(), 20001, true); // its own password
        app.start(DeviceListTest.CAMERAS);
        tap("Front door", R.id.fl_dev_valueadd);
        ok(dialog(R.string.content_manual_echo_show_default_psw));
        // Confirming the dialog clears the encrypted flag before the page is opened.
        assertTrue(!u7.EncryptionUtil.isEncrypted(app.main, 20001));
        Intent next = app.started(); // then on to the value-added page the row leads to
        assertEquals(ActivityCloudStoragePurchase.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("echoshow", false));
    }

    /**
     * Adds the 360 union feature to Front door and a fifth camera, Shop, on server "srv-2". The
     * account itself is on "srv-1".
     */
    static final String SERVERS = DeviceListTest.CAMERAS.replace("\"Feature_PIR\"", "\"Feature_PIR\",\"Feature_360union\"")
            + ",{\"cameraId\":20007,\"uuid\":\"U7\",\"name\":\"Shop\",\"online\":true,\"serverCode\":\"srv-2\"}";

    @Test
    public void shareThe360PageResetAnOfflineCameraAndTheOtherServerTip() {
        app.start(SERVERS);
        tap("Front door", R.id.vLayoutShare);
        Intent share = app.started();
        assertEquals(ShareDeviceActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("U1", share.getStringExtra("uuid"));
        tap("Front door", R.id.vLayoutPanorama);
        assertEquals(GotoUnionActivity.class.getName(), opened());
        // For an offline camera the settings control leads to the reset page, not to the settings
        // page.
        tap("Garage", R.id.vLayoutSetting);
        assertEquals(ResetDeviceActivity.class.getName(), opened());

        // Only Shop's server differs from the account's, and its icon shows a popup tip.
        tap("Shop", R.id.iv_another_server);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertTrue(DeviceListTest.says(tip.getContentView(), app.main.getString(R.string.server_differenet_tip)));
    }

    static final String PROMPT = "{\"cameraId\":20001,\"uuid\":\"U1\",\"name\":\"Front door\",\"online\":true,"
            + "\"version\":\"6.1.2\",\"serverCode\":\"srv-1\",\"cloudPrompt\":{\"style\":1,\"function\":\"B\","
            + "\"msg\":\"Keep a week of clips\",\"url\":\"plan-7d\"}}";

    @Test
    public void anUnpaidCameraShowsItsCloudStateAndPromptThatLeadToThePurchasePage() {
        app.start(PROMPT);
        // The for loop idles after each check until a showing dialog holds the text, and it fails
        // after 5 s of real time.
        String text = "Keep a week of clips"; // asked for on a worker 1.5 s after the list
        for (long end = System.currentTimeMillis() + 5000; !ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && DeviceListTest.says(d.getWindow().getDecorView(), text)); idle()) {
            assertTrue("no prompt", System.currentTimeMillis() < end);
        }
        // 2 is the cloud state the item holds for this prompt.
        assertEquals(2, app.list.adapter.findItemByCameraId(20001).cloudState); // online, no order
        ok(dialog(text));
        Intent mall = app.started();
        assertEquals(ActivityCloudStoragePurchase.class.getName(), mall.getComponent().getClassName());
        // The prompt's "url" value is passed on to the purchase page as the extra
        // "sp_key_cloud_sign".
        assertEquals("plan-7d", mall.getStringExtra("sp_key_cloud_sign"));

        assertEquals(text, text("Front door", R.id.vCloudPrompt)); // the prompt stays on the row
        // The cloud area of the row still leads to the purchase page while no order exists.
        tap("Front door", R.id.rl_dev_cloud); // still no order: the purchase page again
        assertEquals(ActivityCloudStoragePurchase.class.getName(), opened());
    }

    /**
     * A camera with the 4G feature; "imsi" and "cgsn" are the values expected as extras on the
     * data mall page.
     */
    static final String CABIN = "{\"cameraId\":20008,\"uuid\":\"U8\",\"name\":\"Cabin\",\"online\":true,"
            + "\"version\":\"6.1.2\",\"features\":[\"FEATURE_4G_Camera\"],\"imsi\":\"460001\",\"cgsn\":\"8600\"}";

    @Test
    public void aFourGCameraOpensTheDataMallWithItsSimData() throws InterruptedException {
        app.start(CABIN);
        String online = app.main.getString(R.string.online); // once its SIM data is read (a worker, 3 s after)
        // Polls the row's status label until it shows the online text, or fails after 5 s,
        // sleeping so that the worker can run.
        for (long end = System.currentTimeMillis() + 5000; !online.equals(text("Cabin", R.id.dev_online_text)); idle()) {
            assertTrue("offline", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        tap("Cabin", R.id.vLayout4G);
        Intent mall = null;
        // The mall page is started from a worker, so the loop keeps sleeping and idling and reads
        // the started queue after each pass until an intent appears.
        for (long end = System.currentTimeMillis() + 5000; mall == null; mall = app.started()) { // a worker opens it
            assertTrue("no mall", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        assertEquals(ActivityCloudStoragePurchase.class.getName(), mall.getComponent().getClassName());
        assertTrue(mall.getBooleanExtra("Mall_4G", false));
        assertEquals("460001", mall.getStringExtra("IMSI"));
        assertEquals("8600", mall.getStringExtra("CGSN"));
    }

    @Test
    public void aFourGCameraWithAnotherSimThanTheCloudKnowsGetsTheCardChangedDialog() throws InterruptedException {
        // CABIN has exactly one closing brace, so the replace appends "cloudImsi" as the last
        // field of that object.
        app.start(CABIN.replace("}", ",\"cloudImsi\":\"460777\"}")); // the cloud has another card on record
        // The dialog text is the card-changed string formatted with the camera's name.
        String text = app.main.getString(R.string.ipc_4g_card_changed_cannot_continue_to_use, "Cabin");
        for (long end = System.currentTimeMillis() + 8000; !ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && DeviceListTest.says(d.getWindow().getDecorView(), text)); idle()) {
            // The deadline is 8 s here, longer than the 5 s used for the other polls.
            assertTrue("no card dialog", System.currentTimeMillis() < end); // the card check ticks every 2 s
            Thread.sleep(50);
        }
        ok(dialog(text));
    }
}
