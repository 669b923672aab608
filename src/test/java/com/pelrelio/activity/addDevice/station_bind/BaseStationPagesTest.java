package com.pelrelio.activity.addDevice.station_bind;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Job 4: choose a base station: none yet (add), or one of a list (the choice goes to the host). */
@RunWith(RobolectricTestRunner.class)
public class BaseStationPagesTest {

    /** A host of the pages, as the bind steps would be. */
    public static class Host extends BaseActivity implements StationListener {
        final StringBuilder calls = new StringBuilder();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fl_zxing_container);
            setContentView(container);
        }

        void show(Fragment page) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, page).commitNow();
        }

        @Override
        public void onAddBaseStation() {
            calls.append("add;");
        }

        @Override
        public void onBaseStationSelected(MdXmDevice device) {
            calls.append("selected ").append(device.getDevInfo().getmName()).append(';');
        }
    }

    @Before
    public void setUp() {
        TestState.load();
        TestState.signIn();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void emptyPageAsksTheHostToAddOne() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.show(FragmentBaseStationEmpty.newInstance());
        host.findViewById(R.id.vAdd).performClick();
        assertEquals("add;", host.calls.toString());
    }

    @Test
    public void listShowsEachStationAndAnAddRowAndPassesTheChoiceOn() {
        ArrayList<MdXmDevice> stations = new ArrayList<>();
        stations.add(new MdXmDevice(XmSdkManager.getInstance().xmFindDevice(20001), true, "", "", 0, false));
        stations.add(new MdXmDevice(XmSdkManager.getInstance().xmFindDevice(20002), false, "", "", 0, false));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.show(FragmentBaseStationExist.newInstance(new FragmentBaseStationExist.StationArgs(stations)));
        RecyclerView list = host.findViewById(R.id.vList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vAll).performClick();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.vAddBase).performClick();
        assertEquals("selected Garage;add;", host.calls.toString());
    }
}
