/*
 * Robolectric tests for several screens, a content provider, lifecycle hooks and helper classes.
 * Each test runs between TestState.load() and TestState.reset(). Screens are reached by building
 * the activity that a navigator, router or earlier screen started, then asserting on views,
 * extras, shadows, toasts and finishing state. Some tests point page URLs at local addresses
 * through system properties and clear them afterwards. The low-power and location tests change SDK
 * state by text-replacing parts of TestState.JSON and loading the result.
 */
package com.pelrelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.activity.device.Device4GMallActivity;
import com.pelrelio.activity.login.AgreementWebActivity;
import com.pelrelio.activity.device.DeviceSettingLowPowerActivity;
import com.pelrelio.activity.device.setting_store_location.AdapterStoreItem;
import com.pelrelio.activity.device.setting_store_location.ViewHolderStoreItem;
import com.pelrelio.activity.more.ActivityPermissionSettings;
import com.pelrelio.activity.more.GoGooglePlayActivity;
import com.pelrelio.activity.push.ActivityPushHelper;
import com.pelrelio.base.AppFeatureFlags;
import com.pelrelio.location.LocationCallback;
import com.pelrelio.location.LocationPermissionHelper;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.broadcast.LifecycleEventObserverBase;
import com.pelrelio.myutil.orientation.OrientationEncoder;
import com.pelrelio.provider.XmLogProvider;

import com.pw.brvah.adapter.single.ISingleTypeCallback;
import com.xmcamera.core.model.Xm4GDeviceParam;
import com.xmcamera.core.sys.XmSdkManager;

import model.StoreLocationItem;
import navigation.BindNavigator;
import navigation.PageRouter;
import t6.CameraRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the remaining screens and system parts. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

    @Before
    public void setUp() {
        // Paired with reset in tearDown, so each test begins from the same loaded state, whatever
        // signIn or loadState the previous test did.
        TestState.load();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    /**
     * A push-tap intent whose messageType is a string extra; the tests below expect the helper to
     * convert it or reject it.
     */
    private static Intent push() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPushHelper.class);
        return intent.putExtra("title", "Alarm").putExtra("message", "Motion at Front door")
                .putExtra("messageType", "7").putExtra("android_msg", "{}");
    }

    @Test
    public void tappedPushSignedOutOpensSelectWithMessage() {
        // Signed out, the helper forwards to OpenSelectActivity, turning messageType "7" into the
        // int 7 and passing message and android_msg through unchanged, and then finishes.
        ActivityPushHelper helper = Robolectric.buildActivity(ActivityPushHelper.class, push()).setup().get();
        Intent next = shadowOf(helper).getNextStartedActivity();
        assertEquals(OpenSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Motion at Front door", next.getStringExtra("message"));
        assertEquals(7, next.getIntExtra("messageType", 0));
        assertEquals("{}", next.getStringExtra("android_msg"));
        assertTrue(helper.isFinishing());
    }

    @Test
    public void tappedPushSignedInOnlyCloses() {
        TestState.signIn();
        // Signed in, with a non-numeric type and a null android_msg, the helper starts nothing and
        // only finishes.
        ActivityPushHelper helper = Robolectric.buildActivity(ActivityPushHelper.class,
                push().putExtra("messageType", "x").putExtra("android_msg", (String) null)).setup().get();
        assertNull(shadowOf(helper).getNextStartedActivity());
        assertTrue(helper.isFinishing());
    }

    @Test
    public void orientationEncodesCorrectedAnglesOnlyWhenBothGyroAnglesMove() {
        // azimuth 100 -> -260, minus yaw ~57.3 -> clamped to -90 -> +360 = 270; pitch 10 - 57.3 = -47.3 -> +180
        long[] codes = OrientationEncoder.encodeOrientation(new float[]{100f, 10f}, new float[]{1f, 1f, 0f}, 1f);
        // An angle of 270 degrees encodes as 27000, so codes are hundredths of a degree; the pitch
        // of about 132.7 becomes 13270 within a delta of 1.
        assertEquals(27000, codes[0]);
        assertEquals(13270, codes[1], 1);
        // These inputs must give null: a zero first gyro component, and an orientation array
        // holding only one angle.
        assertNull(OrientationEncoder.encodeOrientation(new float[]{10f, 10f}, new float[]{0f, 1f, 0f}, 1f));
        assertNull(OrientationEncoder.encodeOrientation(new float[]{10f}, new float[]{1f, 1f, 1f}, 1f));
        // A negative first gyro component still yields codes: 348.54 and 270.00 degrees.
        assertArrayEquals(new long[]{34854, 27000},
                OrientationEncoder.encodeOrientation(new float[]{0f, 80f}, new float[]{-0.5f, 0.2f, 0f}, 1f));
    }

    @Test
    public void lifecycleEventsReachTheSubclassHooks() {
        List<String> seen = new ArrayList<>();
        LifecycleEventObserverBase observer = new LifecycleEventObserverBase() {
            @Override public void onCreated() { seen.add("create"); }
            @Override public void onResumed() { seen.add("resume"); }
            @Override public void onStopped() { seen.add("stop"); }
            @Override public void onDestroyed() { seen.add("destroy"); }
        };
        ActivityController<AppCompatActivity> owner = Robolectric.buildActivity(AppCompatActivity.class);
        owner.get().getLifecycle().addObserver(observer);
        // setup drives create, start and resume, and the chain adds pause, stop and destroy. Only
        // the four overridden hooks record, in lifecycle order.
        owner.setup().pause().stop().destroy();
        assertEquals(List.of("create", "resume", "stop", "destroy"), seen);
    }

    @Test
    public void otherAppQueriesLogRowsThroughProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts two rows through the resolver; the single-row URI below uses id 2 and expects
        // the second insert, "login ok".
        for (String line : new String[]{"boot", "login ok"}) {
            ContentValues values = new ContentValues();
            values.put("content", line);
            resolver.insert(XmLogProvider.LOG_URI, values);
        }
        // An id-suffixed URI is typed as a single item, while the bare LOG_URI queries the whole
        // table sorted by id.
        Uri second = ContentUris.withAppendedId(XmLogProvider.LOG_URI, 2);
        assertEquals("vnd.android.cursor.item/xmlog", resolver.getType(second));
        try (Cursor all = resolver.query(XmLogProvider.LOG_URI, new String[]{"content"}, null, null, "id")) {
            assertEquals(2, all.getCount());
        }
        try (Cursor one = resolver.query(second, new String[]{"content"}, null, null, null)) {
            one.moveToFirst();
            assertEquals("login ok", one.getString(0));
        }
        // Deleting row 2 removes one row and leaves one, which the table-wide delete then removes.
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals(1, resolver.delete(XmLogProvider.LOG_URI, null, null));
    }

    @Test
    public void lowPowerPageShowsBatteryAndSleepAndSwitchSetsIt() {
        // The replace only takes effect if TestState.JSON contains the exact text "online":false}.
        // It marks the camera online and adds battery 76, psMode 1 and expectWorkHours 120.
        XmSdkManager.loadState(TestState.JSON.replace("\"online\":false}", "\"online\":true,\"lowPower\":true,"
                + "\"battery\":76,\"psMode\":1,\"expectWorkHours\":120}"));
        TestState.signIn();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The navigator only starts the page by intent, so the test builds the activity from that
        // intent itself.
        BindNavigator.navigateLowPower(host, new CameraRequest(20002), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        DeviceSettingLowPowerActivity page = Robolectric.buildActivity(DeviceSettingLowPowerActivity.class, intent)
                .setup().get();
        TextView battery = page.findViewById(R.id.vBatteryVol);
        View sleep = page.findViewById(R.id.vDeepSleepSwitch);
        // Waits until the switch is shown and the battery text is filled before asserting on them.
        StartTest.waitFor(() -> sleep.getVisibility() == View.VISIBLE && battery.length() > 0);
        assertEquals("76%", battery.getText().toString());
        assertTrue(sleep.isActivated());
        // The test expects the remainder text formatted with 3 from this state.
        assertEquals(page.getString(R.string.expect_time_remainder, 3),
                ((TextView) page.findViewById(R.id.vTextExceptTimeRemainder)).getText().toString());

        // Tapping the activated switch sets psMode from 1 to 0 through the SDK and shows the
        // exit-on-next-wake toast.
        sleep.performClick();
        StartTest.waitFor(() -> XmSdkManager.getInstance().XmLowPowerState(20002).getPsMode() == 0);
        StartTest.waitFor(() -> page.getString(R.string.exit_deep_sleep_on_next_wake_up)
                .equals(ShadowToast.getTextOfLatestToast()));
        // a camera that is not a low-power one gives no state: the refresh icon stays, the switch stays hidden
        assertNull(XmSdkManager.getInstance().XmLowPowerState(20001));
    }

    /** Records what the page posts (Robolectric's WebView shadow drops postUrl). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The last URL and body given to postUrl, read back with Shadow.extract.
         */
        String postedUrl;
        String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded with the platform default charset, which is enough for the ASCII form fields
            // the test checks.
            postedBody = new String(postData);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void mallPagePostsTheCamerasImsiAndCgsn() {
        // The property points the page's post at a local address; it is cleared again after the
        // asserts.
        System.setProperty("pelrelio.mall.url", "http://127.0.0.1:9/Index/DCP_index");
        TestState.signIn();
        Xm4GDeviceParam param = new Xm4GDeviceParam();
        param.setImsi("460001234567890");
        param.setCgsn("861234567890123");
        // A static field set before launch; the page takes imsi and cgsn from it.
        Device4GMallActivity.deviceParam = param;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Device4GMallActivity.class)
                .putExtra("cameraid", 20001);
        ActivityController<Device4GMallActivity> opened = Robolectric.buildActivity(Device4GMallActivity.class, intent);
        Device4GMallActivity page = opened.setup().get();
        PostingWebView web = Shadow.extract(page.findViewById(R.id.webview));
        assertEquals("http://127.0.0.1:9/Index/DCP_index", web.postedUrl);
        // The body is form-encoded: the user name and camera id first, then the UUID, the device
        // name with '+' for a space, the imsi, modulesn taken from cgsn, and the key.
        assertTrue(web.postedBody, web.postedBody.startsWith("name=demo&id=20001&"));
        assertTrue(web.postedBody, web.postedBody.contains("&UUID=XMC0000000000001&devicename=Front+door&"));
        assertTrue(web.postedBody, web.postedBody.contains("&imsi=460001234567890&modulesn=861234567890123&key="));

        System.clearProperty("pelrelio.mall.url");

        // leaving the page drops the parameter: a later start without it closes at once
        opened.destroy();
        assertTrue(Robolectric.buildActivity(Device4GMallActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Goes through PageRouter.jumpWebPage from a bare BaseActivity and builds the
     * AgreementWebActivity it starts, so the file type reaches the page exactly as the router
     * passes it.
     */
    private static AgreementWebActivity openAgreement(String fileType) {
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PageRouter.jumpWebPage(from, fileType);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(AgreementWebActivity.class, next).setup().get();
    }

    @Test
    public void agreementPagesLoadTheirUrlAndAnswerTheJsBridge() {
        System.setProperty("pelrelio.agreement.intl", "http://127.0.0.1:9/Index/showFile");
        System.setProperty("pelrelio.pay.event", "http://127.0.0.1:9/event?");
        try {
            AgreementWebActivity page = openAgreement("provision");
            ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
            StartTest.waitFor(() -> web.getLastLoadedUrl() != null);
            // The property base plus filetype, nation, lan and appid query parameters.
            assertEquals("http://127.0.0.1:9/Index/showFile?filetype=provision&nation=US&lan=en&appid=150",
                    web.getLastLoadedUrl());
            assertEquals(page.getString(R.string.software_agreement),
                    ((TextView) page.findViewById(R.id.tv_bar_title)).getText().toString());

            // Support queries are answered as JSON that echoes the method; input that does not
            // parse yields an empty method and false.
            assertEquals("{\"method\":\"jsJumpPrivatePolicy\",\"support\":true}",
                    page.jsBridgeMethodSupport("{\"method\":\"jsJumpPrivatePolicy\"}"));
            assertEquals("{\"method\":\"\",\"support\":false}", page.jsBridgeMethodSupport("not json"));
            // jsBridgeWithResult returns null for this method, while jsBridgeNoResult acts on it
            // by starting the privacy page with its own file type.
            assertNull(page.jsBridgeWithResult("{\"method\":\"jsJumpPrivatePolicy\"}"));
            assertEquals("{\"appVersion\":\"0.1.0\"}", page.getAppInfo());
            page.jsBridgeNoResult("{\"method\":\"jsJumpPrivatePolicy\",\"params\":{}}");
            Intent privacy = shadowOf(page).getNextStartedActivity();
            assertEquals("pravicy", privacy.getStringExtra("extra_file_type"));

            // the pay page's close event closes the page; other links load with the page as referer
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.findViewById(R.id.webview),
                    "http://127.0.0.1:9/event?type=window_close"));
            assertTrue(page.isFinishing());

            TestState.signIn();
            AgreementWebActivity personal = openAgreement("PersonalInfo");
            ShadowWebView personalWeb = shadowOf((WebView) personal.findViewById(R.id.webview));
            StartTest.waitFor(() -> personalWeb.getLastLoadedUrl() != null);
            // Signed in, the PersonalInfo URL also carries an encoded user_name and the user_id
            // 1001 after the common parameters.
            assertTrue(personalWeb.getLastLoadedUrl(), personalWeb.getLastLoadedUrl()
                    .endsWith("filetype=PersonalInfo&nation=US&lan=en&appid=150&user_name=ZGVtbw%3D%3D&&user_id=1001"));
            // This file type opens without the title bar.
            assertEquals(View.GONE, personal.findViewById(R.id.vTitleBar).getVisibility());
        } finally {
            // Clearing happens in finally, so a failed assert does not leave these URLs set for
            // later tests.
            System.clearProperty("pelrelio.agreement.intl");
            System.clearProperty("pelrelio.pay.event");
        }
    }

    @Test
    public void storeLocationListShowsItemsAndTheChosenOne() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        // Two items, only the second one selected. convert copies each item's name and selected
        // flag into the row, so row views must be CheckedTextViews or the cast throws.
        AdapterStoreItem adapter = new AdapterStoreItem(new ArrayList<>(List.of(new StoreLocationItem("Cloud", false),
                new StoreLocationItem("SD card", true))), new ISingleTypeCallback<StoreLocationItem, ViewHolderStoreItem>() {
            @Override
            public ViewHolderStoreItem createViewHolder(ViewGroup parent) {
                return new ViewHolderStoreItem(LayoutInflater.from(parent.getContext())
                        .inflate(ViewHolderStoreItem.layoutId, parent, false));
            }

            @Override
            public void convert(ViewHolderStoreItem holder, StoreLocationItem item) {
                CheckedTextView row = (CheckedTextView) holder.itemView;
                row.setText(item.getName());
                row.setChecked(item.isSelected());
            }
        });
        list.setAdapter(adapter);
        // An explicit measure and layout at 480x800 make the RecyclerView create and bind its rows
        // without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Both rows fit in 800 px, so both are attached as children.
        assertEquals(2, list.getChildCount());
        CheckedTextView first = (CheckedTextView) list.getChildAt(0);
        CheckedTextView second = (CheckedTextView) list.getChildAt(1);
        assertEquals("Cloud", first.getText().toString());
        assertEquals("SD card", second.getText().toString());
        assertTrue(second.isChecked() && !first.isChecked());
    }

    @Test
    public void goGooglePlayDownloadsOrReturnsToSetup() {
        GoGooglePlayActivity page = Robolectric.buildActivity(GoGooglePlayActivity.class).setup().get();
        page.findViewById(R.id.vGoDownload).performClick();
        Intent market = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(market.getDataString().startsWith("market://details?id="));
        page.findViewById(R.id.vSetup).performClick();
        // Setup returns RESULT_OK to the caller and finishes the page.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // The cloud config text's first line is "Cloud storage".
        assertTrue(AppFeatureFlags.loadCloudConfig(page).startsWith("Cloud storage\n"));
    }

    @Test
    public void permissionSettingsShowGrantsAndOpenSettingsOrDetail() {
        // Only CAMERA is granted, so the camera row reads "opened" and the mic row shows the
        // go-to-settings text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityPermissionSettings page = Robolectric.buildActivity(ActivityPermissionSettings.class).setup().get();
        String opened = page.getString(R.string.str_user_permission_opened);
        assertEquals(opened, ((TextView) page.findViewById(R.id.vCameraPermState)).getText().toString());
        assertEquals(page.getString(R.string.str_user_permission_to_setting),
                ((TextView) page.findViewById(R.id.vMicPermState)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.vStoragePermCard).getVisibility());

        // Tapping an ungranted permission's card opens the system app-details settings.
        page.findViewById(R.id.vMicPermCard).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(page).getNextStartedActivity().getAction());
        // The detail link opens a page whose extra_file_type names the permission.
        page.findViewById(R.id.vUserMicDetail).performClick();
        assertEquals("Microphone", shadowOf(page).getNextStartedActivity().getStringExtra("extra_file_type"));
        page.findViewById(R.id.btn_bar_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void locationCheckAsksOnceThenReportsTheOutcome() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        LocationCallback callback = new LocationCallback() {
            @Override public void onLocationNotNeeded() { seen.add("not needed"); }
            @Override public void onLocationReady() { seen.add("ready"); }
            @Override public void onLocationDisabled() { seen.add("disabled"); }
            @Override public void onPermissionDenied() { seen.add("denied"); }
        };
        // With no location permission yet, the first check requests ACCESS_FINE_LOCATION.
        LocationPermissionHelper.checkLocationThenRun(host, callback);
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // Only the first result reaches the callback: the denial reports "denied" and the later
        // grant adds nothing, so one request is answered once.
        host.onRequestPermissionsResult(0, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        host.onRequestPermissionsResult(0, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied"), seen);

        // Once permissions are granted, the outcome follows the GPS provider: off reports
        // disabled, on reports ready.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationPermissionHelper.checkLocationThenRun(host, callback);
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationPermissionHelper.checkLocationThenRun(host, callback);
        // With country CN in the state, the helper reports that location is not needed, even with
        // permission granted and GPS on.
        XmSdkManager.loadState(TestState.JSON.replace("\"country\":\"US\"", "\"country\":\"CN\""));
        LocationPermissionHelper.checkLocationThenRun(host, callback);
        assertEquals(List.of("denied", "disabled", "ready", "not needed"), seen);
    }
}
