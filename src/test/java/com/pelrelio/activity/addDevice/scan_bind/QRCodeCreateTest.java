package com.pelrelio.activity.addDevice.scan_bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.sys.XmSdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: the QR code for the device holds the Wi-Fi and bind data; the device that reads it joins. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeCreateTest {
    static final String STATE = TestState.JSON.substring(0, TestState.JSON.length() - 1)
            + ",\"bind\":{\"wifi\":[{\"ssid\":\"Home\",\"password\":\"secret1\"}],"
            + "\"waiting\":[{\"uuid\":\"LAMPQR0001\",\"type\":1,\"cameraId\":30010,\"name\":\"Lamp\"}]}}";

    @Before
    public void setUp() {
        XmSdkManager.loadState(STATE);
        TestState.signIn();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void codeHoldsTheWifiAndBindDataAndTheDeviceThatSeesItIsBound() throws Exception {
        AddDeviceActivity host = Robolectric.buildActivity(AddDeviceActivity.class,
                new Intent().putExtras(new RequestBindBase(1).toBundle())).setup().get();
        XmBindInfo data = host.getData();
        data.ssid = "Home";
        data.password = "secret1";
        data.userId = 1001;
        data.domain = "sh";
        data.language = "en";
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.add_device_container, new QRCodeCreateFragment()).commitNow();

        Bitmap qr = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        assertEquals(400, qr.getWidth());
        int[] pixels = new int[400 * 400];
        qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, pixels)))).getText();
        JSONObject json = new JSONObject(text);
        assertEquals("Home", json.getString("s"));
        assertEquals("secret1", json.getString("p"));
        assertEquals(1001, json.getInt("u"));
        assertEquals("sh", json.getString("d"));

        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.add_device_container, new AddDeviceByQRCodeFragment()).commitNow();
        assertTrue(XmSdkManager.getInstance().xmGetBinderManager().deviceSeesQRCode(text));
        for (int i = 0; i < 60 && !host.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(host.isFinishing());
        assertEquals(1, shadowOf(host).getResultCode());
        assertNotNull(XmSdkManager.getInstance().xmFindDevice(30010));
    }
}
