/*
 * Tests ScanningQRCodeActivity2 opened with an empty intent. Codes are fed either as decoded text
 * through handleDecode or as rendered images through onFrame. Depending on the code, the scanner
 * asks first in a PwInfoDialog, starts the bind at once, or opens ScanFailedActivity. Bind results
 * are handed back by hand, and the state is loaded before each test and reset after. A last test
 * checks the flashlight toggle and its label.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.widget.dialog.PwInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: scan a code and go where it says; a code that is no device's fails; the light toggles. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {

    @Before
    public void setUp() {
        TestState.load();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    /** The scanner as the device list's add button opens it (no extras; that walk is in Bind4GTest). */
    private ScanningQRCodeActivity2 open(Intent intent) {
        return Robolectric.buildActivity(ScanningQRCodeActivity2.class, intent).setup().get();
    }

    /** A QR image of the text, as the camera would see it. */
    static Bitmap qrImage(String text) throws Exception {
        // The bit matrix is 300 by 300. Set bits become opaque black and the rest opaque white, so
        // onFrame has a real image to decode.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return b;
    }

    @Test
    public void cameraCodeAsksFirstThenOpensTheApBindAndPassesItsSuccessUp() throws Exception {
        ScanningQRCodeActivity2 scan = open(new Intent());
        // onFrame takes an image, so the decode step runs before the code is handled.
        scan.captureFragment.onFrame(qrImage("p:Tv#Aa#Aw#MX100"));
        ShadowLooper.idleMainLooper();
        // scanAddTypes is static, and this code leaves two entries in it.
        assertEquals(2, ScanningQRCodeActivity2.scanAddTypes.size());

        PwInfoDialog ready = (PwInfoDialog) ShadowDialog.getLatestDialog();
        ready.findViewById(R.id.dialog_ok).performClick();
        // The bind is started for a result, so it is taken from the for-result queue.
        Intent bind = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), bind.getComponent().getClassName());
        RequestBindBase request = new RequestBindBase(bind.getExtras());
        assertEquals(0, request.deviceType);
        assertEquals(1, request.bindWay);

        // Result code 1 from the bind makes the scanner finish with that same code.
        shadowOf(scan).receiveResult(bind, 1, null);
        assertTrue(scan.isFinishing());
        assertEquals(1, shadowOf(scan).getResultCode());
    }

    @Test
    public void cancelScansAgainWiredCodeBindsAtOnceAndChooseOtherOpensTheBindSteps() throws Exception {
        ScanningQRCodeActivity2 scan = open(new Intent());
        // handleDecode takes the text directly and skips image decoding.
        scan.captureFragment.handleDecode("p:Tv#Ab", null);
        ShadowLooper.idleMainLooper();
        ((PwInfoDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();

        scan.captureFragment.onFrame(qrImage("p:Tl#Aa#MX100")); // the scan runs again after cancel, for a lamp too
        ShadowLooper.idleMainLooper();
        ((PwInfoDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();

        // This code opens the bind with bindWay 2 and no confirm dialog.
        scan.captureFragment.onFrame(qrImage("p:Tv#Aw1"));
        Intent bind = shadowOf(scan).getNextStartedActivity();
        assertEquals(2, new RequestBindBase(bind.getExtras()).bindWay);

        scan.findViewById(R.id.vChooseOther).performClick(); // another way: the bind steps' own (smart config)
        Intent other = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), other.getComponent().getClassName());
        // Choose other gives bindWay 0.
        assertEquals(0, new RequestBindBase(other.getExtras()).bindWay);
    }

    @Test
    public void codesOfNoDeviceOpenTheFailedPageAndTheScanGoesOnWhenShownAgain() throws Exception {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<ScanningQRCodeActivity2> screen =
                Robolectric.buildActivity(ScanningQRCodeActivity2.class, new Intent()).setup();
        ScanningQRCodeActivity2 scan = screen.get();
        // Text that is no device code opens the failed page, with the raw text under
        // "Scan_Result".
        scan.captureFragment.onFrame(qrImage("https://example.org"));
        Intent failed = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals("https://example.org", failed.getStringExtra("Scan_Result"));

        screen.pause().resume(); // "Scan again" on the failed page shows the scanner again
        // A second failed page shows that scanning resumed after the pause and resume.
        scan.captureFragment.onFrame(qrImage("p:Ts#Aa"));
        assertEquals(ScanFailedActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        // The failed page built from the same intent shows the scanned text.
        Activity page = Robolectric.buildActivity(ScanFailedActivity.class, failed).setup().get();
        assertEquals("https://example.org", ((TextView) page.findViewById(R.id.tv_scan_result)).getText().toString());
    }

    @Test
    public void lightTogglesAndItsLabelFollows() {
        ScanningQRCodeActivity2 scan = open(new Intent());
        TextView label = scan.findViewById(R.id.tv_openlight);
        // Each click flips flashlightOn. The idle runs the posted label update before it is read.
        scan.findViewById(R.id.ll_light).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(scan.getString(R.string.close_camera_light), label.getText().toString());
        assertTrue(scan.flashlightOn);
        scan.findViewById(R.id.ll_light).performClick();
        ShadowLooper.idleMainLooper();
        // A second click returns the label to the open text and turns the light off.
        assertEquals(scan.getString(R.string.open_camera_light), label.getText().toString());
        assertFalse(scan.flashlightOn);
    }
}
