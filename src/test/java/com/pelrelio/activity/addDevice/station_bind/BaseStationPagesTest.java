/*
 * Drives the bind steps of a battery camera from the launcher into AddDeviceActivity and checks
 * which first page it shows for the base station. batteryCameraBind loads a device state, signs in
 * and lets the launcher read its list. It then starts the bind and rebuilds the activity that was
 * asked for from the captured intent, and each test acts on that host. The SDK state and the
 * sign-in are process-wide, so tearDown resets them after every test.
 */
package com.pelrelio.activity.addDevice.station_bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindApSelect2Fragment;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import navigation.BindNavigator;

/** Job 4: a battery camera's bind starts with its base station: none yet (add one), or one of the account's. */
@RunWith(RobolectricTestRunner.class)
public class BaseStationPagesTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    /** The app (its device list read) opens the bind steps of a battery camera (deviceType 4) by AP. */
    private AddDeviceActivity batteryCameraBind(String json) {
        XmSdkManager.loadState(json);
        TestState.signIn();
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        // The launcher's device list must be read before the bind starts, so the posted loading
        // work is run here.
        ShadowLooper.idleMainLooper();
        BindNavigator.startBind(main, new RequestBindBase(4, 1), null);
        // Robolectric records the start instead of launching it; the recorded intent carries the
        // bind request into the host built next.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddDeviceActivity.class, open).setup().get();
    }

    @Test
    public void withNoBaseStationTheEmptyPageAddsOneFirst() {
        AddDeviceActivity host = batteryCameraBind(TestState.JSON);
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.add_device_container)
                instanceof FragmentBaseStationEmpty);
        host.findViewById(R.id.vAdd).performClick();
        // The add click starts another for-result screen whose extras rebuild a RequestBindBase;
        // the test expects deviceType 3 by bindWay 1.
        RequestBindBase station = new RequestBindBase(shadowOf(host).getNextStartedActivityForResult().intent.getExtras());
        assertEquals(3, station.deviceType);
        assertEquals(1, station.bindWay);
    }

    @Test
    public void theChosenBaseStationGoesOnWithTheCameraBind() {
        // Appends a second device flagged baseStation to the account's list, so the host shows the
        // station list instead of the empty page.
        AddDeviceActivity host = batteryCameraBind(TestState.JSON.replace("\"online\":false}]",
                "\"online\":false},{\"cameraId\":20005,\"uuid\":\"XMB0000000000005\",\"name\":\"Hub\","
                        + "\"online\":true,\"baseStation\":true}]"));
        RecyclerView list = host.findViewById(R.id.vList);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount()); // the station, then "add"
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hub", ((TextView) row.findViewById(R.id.vName)).getText().toString());
        // Choosing the station stores its cameraId on the host's bind request and moves the
        // container on to the access-point step.
        row.findViewById(R.id.vAll).performClick();
        assertEquals(20005, host.getBindRequest().cameraId);
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.add_device_container)
                instanceof BindApSelect2Fragment);
    }
}
