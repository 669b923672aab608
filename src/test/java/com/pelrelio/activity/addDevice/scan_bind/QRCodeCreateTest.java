/*
 * Drives the QR-code bind way from BindNavigator.startBind under Robolectric. STATE leaves the
 * waiting list open, and each test closes it with its own device entry. toQrCode opens
 * AddDeviceActivity, fills in the Wi-Fi dialog, decodes the shown QR image with ZXing, checks its
 * JSON fields and moves to the waiting step. It keeps the decoded text in code so the test can
 * report to the SDK's binder manager that a device read it. The camera then goes through a rename
 * dialog, and the lamp finishes without one. waitFor polls with real sleeps because the SDK
 * answers from another thread.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindIpcSmartConfigStartFragment;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.widget.dialog.RenameDialog;
import com.xmcamera.core.sys.XmSdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import navigation.BindNavigator;

/** Job 3: the QR way (bindWay 3, from BindNavigator.startBind): Wi-Fi, the code with its bind data, the wait; the device that reads it joins. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeCreateTest {
    /**
     * The waiting array is left open. toQrCode appends one device and "]}}" to close the array,
     * "bind" and the outer object.
     */
    static final String STATE = TestState.JSON.substring(0, TestState.JSON.length() - 1)
            + ",\"bind\":{\"wifi\":[{\"ssid\":\"Home\",\"password\":\"secret1\"}],\"waiting\":[";

    @After
    public void tearDown() {
        TestState.reset();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop allows up to 150 passes of 50 ms, about 7.5 s. The idle after the loop runs
        // work posted during the last sleep, and the assertion fails the test on timeout.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the QR way for the device type, enters the Wi-Fi and reads the code shown back from its image. */
    private AddDeviceActivity toQrCode(int deviceType, String waiting) throws Exception {
        XmSdkManager.loadState(STATE + waiting + "]}}");
        TestState.signIn();
        DhcpInfo dhcp = new DhcpInfo();
        // The same integer is expected back as the code's "g" field.
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The second argument 3 selects the QR way. startBind starts AddDeviceActivity for a
        // result, and that intent is taken from main.
        BindNavigator.startBind(main, new RequestBindBase(deviceType, 3), null);
        AddDeviceActivity host = Robolectric.buildActivity(AddDeviceActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The Wi-Fi dialog is the latest dialog once AddDeviceActivity is set up.
        Dialog wifi = ShadowDialog.getLatestDialog();
        ((EditText) wifi.findViewById(R.id.et_wifi)).setText("Home");
        ((EditText) wifi.findViewById(R.id.et_password)).setText("secret1");
        wifi.findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();

        Bitmap qr = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        // Only the width is asserted, but a full 400 by 400 block of ARGB pixels is then read for
        // decoding.
        assertEquals(400, qr.getWidth());
        int[] pixels = new int[400 * 400];
        qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        // The pixels go through a HybridBinarizer into QRCodeReader, and the decoded text must
        // parse as JSON.
        code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, pixels)))).getText();
        JSONObject json = new JSONObject(code);
        assertEquals("Home", json.getString("s"));
        assertEquals("secret1", json.getString("p"));
        assertEquals(1001, json.getInt("u"));
        assertEquals("sh", json.getString("d")); // as the AP way's bind data
        // The language field follows the default Locale at run time.
        assertEquals(Locale.getDefault().getLanguage(), json.getString("l"));
        assertEquals(0x0100007F, json.getInt("g"));
        // Next leaves the code page for the waiting step. The fragment shown then depends on the
        // device type.
        host.findViewById(R.id.vNext).performClick();
        ShadowLooper.idleMainLooper();
        return host;
    }

    /**
     * toQrCode sets this field and the test that called it reads it. JUnit makes a new instance
     * per test, so nothing carries over between tests.
     */
    private String code;

    @Test
    public void cameraReadsTheCodeWhileTheAppWaitsAndIsBoundRenamed() throws Exception {
        AddDeviceActivity host = toQrCode(0, "{\"uuid\":\"XMCQR00000000010\",\"type\":0,\"cameraId\":30010,\"version\":\"V4.2\"}");
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.add_device_container)
                instanceof BindIpcSmartConfigStartFragment);
        // The binder manager is told that a device read this exact text, and it must accept it.
        assertTrue(XmSdkManager.getInstance().xmGetBinderManager().deviceSeesQRCode(code));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RenameDialog);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.vDeviceName)).setText("Yard");
        rename.findViewById(R.id.vOk).performClick();
        waitFor(host::isFinishing);
        // The host finishes with result code 1 after the bind.
        assertEquals(1, shadowOf(host).getResultCode());
        // The name typed into the rename dialog is stored on the bound device.
        assertEquals("Yard", XmSdkManager.getInstance().xmFindDevice(30010).getmName());
    }

    @Test
    public void lampThatReadsTheCodeIsFoundByTheWaitAndBound() throws Exception {
        // With type 1 the waiting step is AddDeviceByQRCodeFragment, and no rename dialog is
        // awaited before the host finishes.
        AddDeviceActivity host = toQrCode(1, "{\"uuid\":\"LAMPQR0001\",\"type\":1,\"cameraId\":30011,\"name\":\"Lamp\"}");
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.add_device_container)
                instanceof AddDeviceByQRCodeFragment);
        assertTrue(XmSdkManager.getInstance().xmGetBinderManager().deviceSeesQRCode(code));
        waitFor(host::isFinishing);
        assertEquals(1, shadowOf(host).getResultCode());
        assertNotNull(XmSdkManager.getInstance().xmFindDevice(30011));
    }
}
