/*
 * Robolectric tests of the add-device flows: the hotspot way for cameras and lamps, the
 * smart-config way with its Wi-Fi dialog and packet broadcast, and the refusals each way can end
 * in. Each test loads the account JSON, extended by state() with nearby networks and the devices
 * waiting to bind, signs in, sets the phone's Wi-Fi with onWifi, then starts AddDeviceActivity
 * with a RequestBindBase bundle. Progress is followed through the fragment in the container, the
 * dialogs shown and the host's result code. Work on other threads is awaited with waitFor, and
 * paused AsyncTasks are run with TestState.runTasks before a test ends.
 */
package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.addDevice.iot_bind.BindApSearchWifiFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindApSelectHelpActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import navigation.BindNavigator;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The add-device flows, each from the host's start, against the SDK stand-in's waiting devices. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Cuts the closing brace off the base JSON, adds a bind object and closes it again; for
     * example, state(LAMP) keeps the demo account and adds three nearby networks and one waiting
     * lamp.
     */
    private static String state(String waiting) {
        return TestState.JSON.substring(0, TestState.JSON.length() - 1)
                + ",\"bind\":{\"wifi\":[{\"ssid\":\"Neighbour\",\"password\":\"x\",\"rssi\":2},"
                + "{\"ssid\":\"\",\"password\":\"\",\"rssi\":5},{\"ssid\":\"HomeNet\",\"password\":\"secret\",\"rssi\":4}],"
                + "\"waiting\":[" + waiting + "]}}";
    }

    /**
     * Type 1 goes with deviceType 1 (the lamp) and type 0 with deviceType 0 (cameras); tests add
     * owner, country, maker or macId by replacing each string's single closing brace.
     */
    private static final String LAMP = "{\"uuid\":\"LAMP0001\",\"type\":1,\"cameraId\":30001,\"name\":\"Lamp\",\"version\":\"V1.0\"}";
    private static final String NEW_CAMERA = "{\"uuid\":\"XMC0000000000007\",\"type\":0,\"cameraId\":20007,\"version\":\"V4.2\"}";
    private static final String CAMERA = "{\"uuid\":\"XMC0000000000009\",\"type\":0,\"cameraId\":20009,\"version\":\"V4.2\"}";

    @After
    public void tearDown() {
        // Clears the port set by the lamp smart-config test, so it cannot steer a later test's
        // packets.
        System.clearProperty("pelrelio.airkiss.port");
        TestState.reset();
    }

    private void signIn(String waiting) {
        // The state is loaded before sign-in so the account sees the waiting devices;
        // TestState.signIn also routes AsyncTasks to the paused executor.
        XmSdkManager.loadState(state(waiting));
        TestState.signIn();
    }

    /** The phone on the given Wi-Fi, the gateway (the device) at 127.0.0.1. */
    private void onWifi(String ssid) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // The loopback address named above, as an int in DhcpInfo's byte order; the camera list
        // test finds this value copied into the bind data.
        dhcp.gateway = 0x0100007F;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the Wi-Fi entry and the active network are set, so code that reads either one sees
        // a connected Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private AddDeviceActivity start(int deviceType, int bindWay) {
        // In these tests, bindWay 1 leads to the hotspot step, 0 to the smart-config Wi-Fi dialog
        // and 6 to the smart AP way.
        Intent intent = new Intent(app, AddDeviceActivity.class).putExtras(new RequestBindBase(deviceType, bindWay).toBundle());
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Allows up to 15 seconds of 20 ms rounds; each round moves the UI clock on as well as
        // sleeping, so delayed posts come due.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); // the UI's clock goes on (a step's view shows after its transition)
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        // A last idle runs whatever the final round made due, then the check fails the test on
        // timeout.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private static Fragment step(AddDeviceActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.add_device_container);
    }

    private static PwInfoDialog dialog() {
        // Casts the most recent dialog, so callers use it only where a PwInfoDialog is the latest
        // one shown.
        return (PwInfoDialog) ShadowDialog.getLatestDialog();
    }

    /** From the hotspot step to the camera's Wi-Fi list. */
    private AddDeviceActivity toWifiList(int deviceType) {
        // The phone is already on a device hotspot when the host starts, so the hotspot step moves
        // straight on to the Wi-Fi search.
        onWifi("IPC_DEV1");
        return toWifiList(start(deviceType, 1));
    }

    private AddDeviceActivity toWifiList(AddDeviceActivity host) {
        // The search step appears first and its list is filled later, so both waits are needed
        // before items can be clicked.
        waitFor(() -> step(host) instanceof BindApSearchWifiFragment);
        ListView list = host.findViewById(R.id.listview_wifi);
        waitFor(() -> list.getAdapter() != null);
        return host;
    }

    private void pickHomeNet(AddDeviceActivity host, String password) {
        ListView list = host.findViewById(R.id.listview_wifi);
        // Position 0 is HomeNet, as the camera list test shows; the click opens the password
        // dialog.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        dialog().setInputText(password);
        // As on a device, the device's answer (a worker's message) waits until the click and its step change are done.
        dialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hotspotStepFindsDeviceOrWaitsForItAndOpensHelp() {
        signIn(CAMERA);
        onWifi("HomeNet");
        // On the home network, the hotspot step asks the user to join the camera's Wi-Fi, worded
        // for deviceType 0.
        AddDeviceActivity host = start(0, 1);
        assertEquals(app.getString(R.string.connect_to_your_camera_wifi, "camera"),
                ((TextView) host.findViewById(R.id.tv_connect_to_your_wifi)).getText().toString());

        host.findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(BindApSelectHelpActivity.class.getName(), help.getComponent().getClassName());
        BindApSelectHelpActivity helpScreen = Robolectric.buildActivity(BindApSelectHelpActivity.class, help).setup().get();
        assertEquals(app.getString(R.string.make_sure_the_camera_is_put_near_the_wifi, "camera", "camera"),
                ((TextView) helpScreen.findViewById(R.id.tv_step1_1)).getText().toString());

        // The phone joins the camera's hotspot: the bind host comes back and the step finds the camera.
        onWifi("IPC_CAM9");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The Wi-Fi change brings the host back; a fresh host is then started the same way and
        // finds the waiting camera's uuid.
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host = start(0, 1);
        // Copied to an effectively final local so the lambda can read it.
        AddDeviceActivity h = host;
        waitFor(() -> step(h) instanceof BindApSearchWifiFragment);
        assertEquals("XMC0000000000009", host.getData().uuid);
    }

    @Test
    public void cameraWifiSearchListsNetworksAndSendsChosenOne() {
        signIn(CAMERA);
        AddDeviceActivity host = toWifiList(0);
        ListView list = host.findViewById(R.id.listview_wifi);
        // Of the three networks in state(), two reach the adapter, with HomeNet first.
        assertEquals(2, list.getAdapter().getCount());
        // The lambda is an XmWifi whose item() returns the adapter's first item, which ssid()
        // casts to the SDK's Wi-Fi record.
        assertEquals("HomeNet", ((XmWifi) () -> list.getAdapter().getItem(0)).ssid());

        // A network typed by hand needs a name.
        host.findViewById(R.id.btn_input_wifi).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the hand-entry dialog with no name leaves the flow at the Wi-Fi search step.
        dialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AddDeviceActivity.STEP_WIFI_SEARCH, host.getFlow().step);

        // Choosing HomeNet fills the bind data with the SSID, the password, the account's user id
        // 1001 and the gateway set by onWifi, and moves the flow to the bind step.
        pickHomeNet(host, "secret");
        assertEquals("HomeNet", host.getData().ssid);
        assertEquals("secret", host.getData().password);
        assertEquals(1001, host.getData().userId);
        assertEquals(0x0100007F, host.getData().gateWayIp);
        assertEquals(AddDeviceActivity.STEP_BIND, host.getFlow().step);
        // The bind goes on; its worker must be done before the next test's looper runs.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.pelrelio.widget.dialog.RenameDialog);
        TestState.runTasks();
    }

    /** Reads an adapter item's SSID whatever the item's type. */
    interface XmWifi {
        /**
         * The only abstract method, so a lambda can implement the interface.
         */
        Object item();

        default String ssid() {
            return ((com.xmcamera.core.model.XmApSearchWifiRecvInfo) item()).getSSID();
        }
    }

    @Test
    public void lampBoundByApJoinsAccountAndResultReachesCaller() {
        signIn(LAMP);
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A one-element array, because the anonymous callback can only write through a captured
        // effectively final variable.
        int[] result = {0};
        BindNavigator.startBind(caller, new RequestBindBase(1, 1), new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                result[0] = resultCode;
            }
        });
        // startBind is expected to open AddDeviceActivity for result from the caller; the host is
        // built from that recorded intent.
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
        onWifi("IPC_DEV1");
        AddDeviceActivity host = toWifiList(Robolectric.buildActivity(AddDeviceActivity.class, open).setup().get());
        pickHomeNet(host, "secret");
        waitFor(host::isFinishing);
        // The host's result code is handed to the caller by hand, and it must reach the callback
        // as 1.
        shadowOf(caller).receiveResult(open, shadowOf(host).getResultCode(), null);
        assertEquals(1, result[0]);
        XmDevice lamp = XmSdkManager.getInstance().xmFindDevice(30001);
        assertNotNull(lamp);
        assertEquals("LAMP0001", lamp.getmUuid());
    }

    @Test
    public void lampOfAnotherAccountByApEndsInAddFailed() {
        // Marked with another owner, the lamp is refused with add_failed and never joins the
        // account.
        signIn(LAMP.replace("}", ",\"owner\":\"neighbour\"}"));
        AddDeviceActivity host = toWifiList(1);
        pickHomeNet(host, "secret");
        shown(R.string.add_failed);
        assertNull(XmSdkManager.getInstance().xmFindDevice(30001));
    }

    @Test
    public void lampSmartConfigByBroadcastJoinsAccount() throws Exception {
        signIn(LAMP);
        onWifi("HomeNet");
        // A socket on a free loopback port plays the lamp, and the property tells the app where to
        // send its packets.
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("pelrelio.airkiss.port", String.valueOf(device.getLocalPort()));
            AddDeviceActivity host = start(1, 0);
            // The smart-config dialog opens with the current Wi-Fi's SSID already filled in.
            EditText ssid = dialog().findViewById(R.id.et_wifi);
            assertEquals("HomeNet", ssid.getText().toString());
            ((EditText) dialog().findViewById(R.id.et_password)).setText("secret");
            dialog().findViewById(R.id.dialog_ok).performClick();
            ShadowLooper.idleMainLooper();

            // The lamp hears the packet lengths on 127.0.0.1.
            List<Integer> heard = new ArrayList<>();
            DatagramPacket p = new DatagramPacket(new byte[512], 512);
            // Each receive waits at most 5 seconds, so a stalled sender fails the test instead of
            // hanging it.
            device.setSoTimeout(5000);
            // Exactly 200 packet lengths are gathered, and the SDK must accept them before the
            // host finishes with result 1.
            while (heard.size() < 200) {
                device.receive(p);
                heard.add(p.getLength());
            }
            assertTrue(XmSdkManager.getInstance().bindWorld().hearAirKiss(heard));
            waitFor(host::isFinishing);
            assertEquals(1, shadowOf(host).getResultCode());
            assertNotNull(XmSdkManager.getInstance().xmFindDevice(30001));
        }
    }

    /** The input dialog of the smart-config step: the Wi-Fi and its password, confirmed. */
    private static void enterWifi(String password) {
        android.app.Dialog input = dialog();
        // Of all the dialogs shown, the last one still showing that has a password field is used;
        // otherwise the latest dialog is used.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            input = d.isShowing() && d.findViewById(R.id.et_password) != null ? d : input;
        }
        ((EditText) input.findViewById(R.id.et_password)).setText(password);
        input.findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AddDeviceActivity smartConfig(String password) {
        onWifi("HomeNet");
        // deviceType 0 with bindWay 0 starts a camera by smart config, with the phone on HomeNet.
        AddDeviceActivity host = start(0, 0);
        enterWifi(password);
        return host;
    }

    private static void renameTo(String name) {
        // The rename dialog appears only after the bind completes, so it is awaited first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.pelrelio.widget.dialog.RenameDialog);
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.vDeviceName)).setText(name);
        rename.findViewById(R.id.vOk).performClick();
    }

    /** The showing dialog whose message holds the string, once one shows. */
    private PwInfoDialog shown(int message) {
        String text = app.getString(message);
        PwInfoDialog[] found = {null};
        // Each poll rescans every shown dialog and keeps the last showing one whose message
        // contains the text, so messages with added words, such as an owner's name, still match.
        waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.isShowing() ? d.findViewById(R.id.dialog_content_id) : null;
                found[0] = content != null && content.getText().toString().contains(text) ? (PwInfoDialog) d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Job 5 from the start: device list, add, scanner's "other way", smart config, rename, the new row. */
    @Test
    public void fromDeviceListOtherWaySmartConfigAddsCameraToList() {
        signIn(NEW_CAMERA);
        onWifi("HomeNet");
        com.pelrelio.activity.main.V2MainActivity main =
                Robolectric.buildActivity(com.pelrelio.activity.main.V2MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The add entry first asks about binding in this country; OK opens the QR scanner for
        // result.
        main.findViewById(R.id.v2_tv_addlayout).performClick();
        dialog().findViewById(R.id.dialog_ok).performClick(); // bind in this country
        Intent toScan = shadowOf(main).getNextStartedActivityForResult().intent;
        BaseActivity scan = (BaseActivity) Robolectric.buildActivity(
                com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2.class, toScan).setup().get();
        // The scanner's other-way choice opens AddDeviceActivity for result, here on the
        // smart-config path.
        scan.findViewById(R.id.vChooseOther).performClick();
        Intent toBind = shadowOf(scan).getNextStartedActivityForResult().intent;
        AddDeviceActivity host = Robolectric.buildActivity(AddDeviceActivity.class, toBind).setup().get();
        enterWifi("secret");
        renameTo("Hall");
        waitFor(host::isFinishing);
        // Results are passed by hand from host to scanner and from scanner to main screen; the
        // scanner is expected to finish once the bind result arrives.
        shadowOf(scan).receiveResult(toBind, shadowOf(host).getResultCode(), null);
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(toScan, shadowOf(scan).getResultCode(), null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the list refreshes a second later
        androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.vAlarmList);
        waitFor(() -> {
            // Measuring and laying out at a fixed size makes the RecyclerView's rows exist as
            // children that can be searched.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(R.id.dev_name);
                if (name != null && "Hall".contentEquals(name.getText())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Job 5, a local account: the camera is only given the Wi-Fi, and the wired tip page follows. */
    @Test
    public void localAccountSmartConfigOnlySetsWifiThenWiredTip() {
        // The local flag is added next to tokenType in the JSON, making the signed-in account a
        // local one.
        XmSdkManager.loadState(state(NEW_CAMERA).replace("\"tokenType\":1", "\"tokenType\":1,\"local\":true"));
        TestState.signIn();
        AddDeviceActivity host = smartConfig("secret");
        // After smart config, the next button starts the wired tip page for result.
        host.findViewById(R.id.btn_dingdong_next).performClick();
        ShadowLooper.idleMainLooper();
        Intent tip = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity.class.getName(),
                tip.getComponent().getClassName());
        // No device joins the account for a local sign-in.
        assertEquals(null, XmSdkManager.getInstance().xmFindDevice(20007));
        assertTrue(!XmSdkManager.getInstance().XmCheckConnectIPCServer(0, 0)); // it left its hotspot for HomeNet
        // A result of 102 from the tip page makes the host finish with result 101.
        shadowOf(host).receiveResult(tip, 102, null);
        assertTrue(host.isFinishing());
        assertEquals(101, shadowOf(host).getResultCode());
    }

    /** Job 5's dialogs: a camera of another account (quit = 5), the phone's Wi-Fi lost (3), another maker's (6). */
    @Test
    public void cameraSmartConfigBoundByOtherAndWifiLostGiveDialogs() {
        signIn(NEW_CAMERA.replace("}", ",\"owner\":\"neighbour\"}"));
        AddDeviceActivity host = smartConfig("secret");
        android.view.ViewGroup buttons = shown(R.string.add_device_bound_by_other).findViewById(R.id.dialog_btn_layout);
        // The quit button is found by its text among the dialog's buttons; clicking it ends the
        // host with result 5.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof TextView
                    && app.getString(R.string.add_device_quit).contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        waitFor(host::isFinishing);
        assertEquals(5, shadowOf(host).getResultCode());

        // A second sign-in with an unowned camera, whose smart config is then interrupted by a
        // Wi-Fi drop.
        signIn(NEW_CAMERA);
        AddDeviceActivity second = smartConfig("not the password");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast makes the flow see the disconnected Wi-Fi set above; the resulting
        // dialog's OK finishes with result 3.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shown(R.string.add_device_wifi_changed).findViewById(R.id.dialog_ok).performClick();
        assertTrue(second.isFinishing());
        assertEquals(3, shadowOf(second).getResultCode());

        // A camera of another country: the maker's web service names its page, which confirm tries (6).
        signIn(NEW_CAMERA.replace("}", ",\"country\":\"CN\",\"maker\":{\"flag\":true,"
                + "\"url\":\"https://example.com/cn\",\"url2\":\"https://example.com/intl\"}}"));
        AddDeviceActivity third = smartConfig("secret");
        // The manufacturer dialog's OK finishes the host with result 6.
        shown(R.string.add_device_err_manufacturer).findViewById(R.id.dialog_ok).performClick();
        assertTrue(third.isFinishing());
        assertEquals(6, shadowOf(third).getResultCode());
    }

    /** Job 3's refusals: a camera of another account, of another country (maker), and old firmware on smart AP. */
    @Test
    public void cameraApBindRefusalsGiveTheirMessages() {
        signIn(CAMERA.replace("}", ",\"owner\":\"neighbour\"}"));
        AddDeviceActivity host = toWifiList(0);
        pickHomeNet(host, "secret");
        PwInfoDialog other = shown(R.string.add_device_bound_by_other);
        // The bound-by-other message ends with the owner's name from the state.
        assertTrue(((TextView) other.findViewById(R.id.dialog_content_id)).getText().toString().endsWith("neighbour"));
        other.findViewById(R.id.dialog_ok).performClick();
        waitFor(host::isFinishing);
        // Confirming it ends the hotspot flow with result 2, where the smart-config quit gave 5.
        assertEquals(2, shadowOf(host).getResultCode());
        TestState.runTasks(); // stopBindWork's AsyncTask ends the countdown

        signIn(CAMERA.replace("}", ",\"country\":\"CN\"}"));
        // A camera of another country is refused with the manufacturer message and is not added.
        pickHomeNet(toWifiList(0), "secret");
        shown(R.string.add_device_err_manufacturer);
        assertEquals(null, XmSdkManager.getInstance().xmFindDevice(20009));
        TestState.runTasks();

        signIn(CAMERA); // V4.2 answers only the AP way
        onWifi("IPC_CAM9");
        // bindWay 6 with the camera's hotspot joined refuses the V4.2 camera with the smart AP
        // message.
        start(0, 6);
        shown(R.string.smart_ap_mode_can_not_bind_ap_ipc);
    }

    @Test
    public void cameraApBindRenamesAndGoesBackWithResult() {
        signIn(NEW_CAMERA.replace("}", ",\"macId\":\"0A1B2C3D4E5F\"}")); // a MAC apart from its uuid
        AddDeviceActivity host = toWifiList(0);
        pickHomeNet(host, "secret");
        // Right after the Wi-Fi is chosen, the host shows the camera AP bind start step.
        assertTrue(step(host) instanceof com.pelrelio.activity.addDevice.iot_bind.BindIpcApStartFragment);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.pelrelio.widget.dialog.RenameDialog);
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.vDeviceName)).setText("Porch");
        rename.findViewById(R.id.vOk).performClick();
        // Renaming ends the bind: the host opens the main screen, finishes with result 1, and the
        // camera keeps its new name.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(com.pelrelio.activity.main.V2MainActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, shadowOf(host).getResultCode());
        assertEquals("Porch", XmSdkManager.getInstance().xmFindDevice(20007).getmName());
        // stopBindWork's AsyncTask ends the countdown.
        TestState.runTasks();
    }
}
