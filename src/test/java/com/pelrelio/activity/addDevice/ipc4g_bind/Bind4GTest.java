package com.pelrelio.activity.addDevice.ipc4g_bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.widget.dialog.RenameDialog;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 2: bind a 4G camera by its uuid: rename, then back with result 1; unknown or foreign cameras fail. */
@RunWith(RobolectricTestRunner.class)
public class Bind4GTest {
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

    private IPC4GBindStartActivity bind(String uuid) {
        RequestBindBase request = new RequestBindBase();
        request.setCommonStrReserve(uuid);
        // The SDK answers from its own threads: their posts wait for the test thread to run them.
        ShadowLooper.pauseMainLooper();
        return Robolectric.buildActivity(IPC4GBindStartActivity.class, new Intent().putExtras(request.toBundle()))
                .setup().get();
    }

    /** Waits (at most 5 s) for the SDK's worker to answer with a dialog of the given class. */
    private static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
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

    @Test
    public void knownCameraIsBoundRenamedAndTheScreenFinishesWithItInTheAccount() throws Exception {
        IPC4GBindStartActivity screen = bind("AB12CD34EF56GH78");
        RenameDialog rename = awaitDialog(RenameDialog.class);
        ((EditText) rename.findViewById(R.id.vDeviceName)).setText("Road");
        rename.findViewById(R.id.vOk).performClick();
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        XmDevice added = XmSdkManager.getInstance().xmFindDevice(30001);
        assertNotNull(added);
        assertEquals("Road", added.getmName());
    }

    @Test
    public void unknownCameraAndOneOfAnotherAccountGiveTheFailDialog() throws Exception {
        bind("FFFFFFFFFFFFFFFF");
        Dialog failed = awaitDialog(Dialog.class);
        assertEquals(failed.getContext().getString(R.string.bind_fail_try_again),
                ((TextView) failed.findViewById(R.id.dialog_content_id)).getText().toString());

        ShadowDialog.reset();
        bind("CD12CD34EF56GH78");
        failed = awaitDialog(Dialog.class);
        assertEquals(failed.getContext().getString(R.string.bind_fail_try_again),
                ((TextView) failed.findViewById(R.id.dialog_content_id)).getText().toString());
        assertEquals(null, XmSdkManager.getInstance().xmFindDevice(30002));
    }
}
