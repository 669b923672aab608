package com.pelrelio.activity.main.device;

import static com.pelrelio.activity.main.device.DeviceListTest.dialog;
import static com.pelrelio.activity.main.device.DeviceListTest.idle;
import static com.pelrelio.activity.main.device.DeviceListTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The row's cloud storage entry, run from the start with DeviceRowActionsTest's helpers. A class of its own, so
 * a JVM of its own: the other row tests' workers left the LEGACY main queue's messages broken for it at times.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCloudEntryTest {
    final DeviceRowActionsTest row = new DeviceRowActionsTest();

    @After
    public void tearDown() {
        row.tearDown();
    }

    static final String PROMPT = "{\"cameraId\":20001,\"uuid\":\"U1\",\"name\":\"Front door\",\"online\":true,"
            + "\"version\":\"6.1.2\",\"serverCode\":\"srv-1\",\"cloudPrompt\":{\"style\":1,\"function\":\"B\","
            + "\"msg\":\"Keep a week of clips\",\"url\":\"plan-7d\"}}";

    @Test
    public void anUnpaidCameraShowsItsCloudStateAndPromptThatLeadToThePurchasePage() {
        row.app.start(PROMPT);
        String text = "Keep a week of clips"; // asked for on a worker 1.5 s after the list
        for (long end = System.currentTimeMillis() + 5000; !ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && DeviceListTest.says(d.getWindow().getDecorView(), text)); idle()) {
            assertTrue("no prompt", System.currentTimeMillis() < end);
        }
        assertEquals(2, row.app.list.adapter.findItemByCameraId(20001).cloudState); // online, no order
        ok(dialog(text));
        Intent mall = row.app.started();
        assertEquals(ActivityCloudStoragePurchase.class.getName(), mall.getComponent().getClassName());
        assertEquals("plan-7d", mall.getStringExtra("sp_key_cloud_sign"));

        assertEquals(text, row.text("Front door", R.id.vCloudPrompt)); // the prompt stays on the row
        row.tap("Front door", R.id.rl_dev_cloud); // still no order: the purchase page again
        assertEquals(ActivityCloudStoragePurchase.class.getName(), row.opened());
    }
}
