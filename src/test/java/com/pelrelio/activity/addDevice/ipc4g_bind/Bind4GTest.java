/*
 * Runs the 4G camera bind under Robolectric against the SDK's loaded test state, with a signed-in
 * user set before each test and reset after. One test walks the whole chain: main device list, add
 * button, scanner, IPC4GBindStartActivity, rename, and then results handed back by hand until the
 * new name shows in the list. The other test feeds manual ids to the scanner and then binds an
 * unknown camera and an owned camera, expecting the fail dialog for both. The helpers pump the
 * main looper, with real sleeps where the SDK answers from its own worker.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.lib_zxing.fragment.CaptureFragment;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 2: bind a 4G camera scanned from the device list: rename, then listed; bad ids, unknown or foreign cameras fail. */
@RunWith(RobolectricTestRunner.class)
public class Bind4GTest {
    /**
     * The last character of TestState.JSON is cut off and the appended text ends with two braces,
     * one for "bind" and one for the outer object. Of the two waiting cameras, only the second has
     * an owner, which makes it the foreign case.
     */
    static final String STATE = TestState.JSON.substring(0, TestState.JSON.length() - 1)
            + ",\"bind\":{\"waiting\":[{\"uuid\":\"AB12CD34EF56GH78\",\"cameraId\":30001,\"name\":\"4G\",\"version\":\"V5.0\"},"
            + "{\"uuid\":\"CD12CD34EF56GH78\",\"cameraId\":30002,\"owner\":\"someone\"}]}}";

    @Before
    public void setUp() {
        XmSdkManager.loadState(STATE);
        TestState.signIn();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    private IPC4GBindStartActivity bind(Intent intent) {
        // setup() carries the activity through create, start and resume, so its first requests are
        // already made on return.
        return Robolectric.buildActivity(IPC4GBindStartActivity.class, intent).setup().get();
    }

    /** Waits (at most 5 s) for the SDK's worker to answer with a dialog of the given class. */
    private static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        // The loop makes up to 100 passes with 50 ms sleeps, about 5 s in all. Each pass drains
        // the main looper so that work posted from the worker runs. The isShowing check skips a
        // dialog that is latest but already closed.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() {
        // Six passes of 500 ms move the main looper clock on by 3 s in all, so delayed posts also
        // run.
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /** The names the device list's rows show. */
    private static List<String> rows(View list) {
        RecyclerView rows = list.findViewById(R.id.vAlarmList);
        // Without a measure and layout pass the RecyclerView creates no children, and
        // getChildCount would be 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.dev_name);
            // Rows without a dev_name view are left out of the names.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void cameraScannedFromTheDeviceListIsBoundRenamedAndListed() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected Wi-Fi network is set before the main screen is built, so it is in place
        // when the screen starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        idle();
        View list = main.getSupportFragmentManager().getFragments().get(0).getView();
        list.findViewById(R.id.v2_tv_addlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // bind in this country
        // This intent is kept so the scanner's result can later be delivered to main against it.
        Intent toScan = shadowOf(main).getNextStartedActivity();
        ScanningQRCodeActivity2 scan = Robolectric.buildActivity(ScanningQRCodeActivity2.class, toScan).setup().get();
        ((CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container))
                .handleDecode("p:T4#Nab12cd34ef56gh78", null);
        // The decoded id is in lower case while the waiting uuid is in upper case, and the bind is
        // still expected to find the camera.
        Intent toBind = shadowOf(scan).getNextStartedActivity();

        IPC4GBindStartActivity screen = bind(toBind);
        RenameDialog rename = awaitDialog(RenameDialog.class);
        ((EditText) rename.findViewById(R.id.vDeviceName)).setText("Road");
        rename.findViewById(R.id.vOk).performClick();
        // After OK the screen is given up to 20 looper passes to finish.
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver results by itself, so each result code is handed one step
        // up the stack: bind screen to scanner, then scanner to main.
        shadowOf(scan).receiveResult(toBind, shadowOf(screen).getResultCode(), null);
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(toScan, shadowOf(scan).getResultCode(), null);
        idle();
        // Passing the row names as the message shows them if the assertion fails.
        assertTrue(rows(list).toString(), rows(list).contains("Road"));
    }

    @Test
    public void manualIdOfWrongLengthIsRefusedUnknownAndForeignCamerasGiveTheFailDialog() throws Exception {
        ScanningQRCodeActivity2 scan = Robolectric.buildActivity(ScanningQRCodeActivity2.class,
                new Intent().putExtras(new RequestBindBase(5).toBundle())).setup().get();
        // The first id is too short and should only raise the input hint toast. The 16-character
        // id should open the bind.
        for (String id : new String[]{"ABC123", "ffffffffffffffff"}) {
            scan.findViewById(R.id.vChooseOther).performClick();
            ShadowLooper.idleMainLooper();
            PwInfoDialog input = (PwInfoDialog) ShadowDialog.getLatestDialog();
            ((TextView) input.findViewById(R.id.dialog_content_id)).setText(id);
            input.findViewById(R.id.dialog_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The latest toast comes from the short id, because the 16-character id starts an activity
        // instead.
        assertEquals(scan.getString(R.string.str_input_hint), ShadowToast.getTextOfLatestToast());
        Intent unknown = shadowOf(scan).getNextStartedActivity(); // only the 16 characters open the bind
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
        // The entered id is passed on in upper case.
        assertEquals("FFFFFFFFFFFFFFFF", new RequestBindBase(unknown.getExtras()).commonStrReserve);

        // This request carries the uuid of the waiting camera that has an owner.
        RequestBindBase foreign = new RequestBindBase();
        foreign.setCommonStrReserve("CD12CD34EF56GH78");
        for (Intent intent : new Intent[]{unknown, new Intent().putExtras(foreign.toBundle())}) {
            // Clearing the dialogs keeps awaitDialog from returning the previous round's dialog.
            ShadowDialog.reset();
            bind(intent);
            // Any showing dialog is accepted here, so the fail text is what tells the cases apart.
            Dialog failed = awaitDialog(Dialog.class);
            assertEquals(failed.getContext().getString(R.string.bind_fail_try_again),
                    ((TextView) failed.findViewById(R.id.dialog_content_id)).getText().toString());
        }
        // The owned camera must not have been added to the user's devices.
        assertEquals(null, XmSdkManager.getInstance().xmFindDevice(30002));
    }
}
