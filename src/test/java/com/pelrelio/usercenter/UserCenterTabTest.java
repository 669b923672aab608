/*
 * Covers the settings tab of the main screen: which rows show, which screen each row starts, and
 * the actions handled in place, namely clearing the cache, changing country, logging out and the
 * account-deletion result. It also covers the personalised-ads switch on the other-settings
 * screen. Most tests open the tab with Tabs.open and read the started activities from the
 * Robolectric shadow. Demo and local accounts are simulated by editing TestState.JSON before
 * loading it, and tearDown removes the device monitor that one test registers.
 */
package com.pelrelio.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.login.CountryPickerActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.ResetPswHaveLoginActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityAlexa;
import com.pelrelio.activity.more.ActivityAppSetting;
import com.pelrelio.activity.more.ActivityOtherSettings;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.more.ActivityWebview;
import com.pelrelio.activity.more.DeleteAccountExplainActivity;
import com.pelrelio.album.Tabs;
import com.pelrelio.myutil.pushprefs.PushTokenStore;
import com.pelrelio.myutil.storage.StoragePaths;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.xmcamera.core.model.XmParamPushToken;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import monitor.DeviceMonitor;
import monitor.MonitorRegistry;
import r7.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestState.load();
    }

    @After
    public void tearDown() {
        MonitorRegistry.remove("TAG_DEV_MONITOR");
        TestState.reset();
    }

    /**
     * Clicks a row and returns the class name of the activity it started, or null when the click
     * started none, as refused rows do. getNextStartedActivity consumes the intent it returns, so
     * each call must follow exactly one click.
     */
    private static String opened(V2MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() {
        V2MainActivity main = Tabs.open(R.string.app_setting);
        // The transfer-order page lists every device id, so the monitor must have found both
        // devices before that row is clicked.
        DeviceMonitor devices = new DeviceMonitor();
        MonitorRegistry.register("TAG_DEV_MONITOR", devices);
        devices.start();
        Tabs.await(() -> devices.getDevices().size() == 2);

        assertEquals(app.getString(R.string.quit), ((Button) main.findViewById(R.id.btn_log_out)).getText().toString());
        // For a signed-in account, the other-settings and manual rows are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.other_settings).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.manual).getVisibility());
        assertEquals(ActivityAppSetting.class.getName(), opened(main, R.id.app_setting));
        assertEquals(ActivityProblemFeedback.class.getName(), opened(main, R.id.feedback));
        assertEquals(ActivityAbout.class.getName(), opened(main, R.id.about));
        assertEquals(ResetPswHaveLoginActivity.class.getName(), opened(main, R.id.modify_psw));
        assertEquals(ActivityAlexa.class.getName(), opened(main, R.id.vVoiceAccess));
        assertEquals(DeleteAccountExplainActivity.class.getName(), opened(main, R.id.rl_delete_account));

        main.findViewById(R.id.rl_transfer_order).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), web.getComponent().getClassName());
        // The web screen receives flag 1, the service URL, and parameters that end with both
        // device ids in order, separated by a comma.
        assertEquals(1, web.getIntExtra("KEY_CODE_FLAG", 0));
        assertEquals("https://srv-1/", web.getStringExtra("KEY_CODE_URL"));
        assertTrue(web.getStringExtra("KEY_CODE_PARAM").endsWith("uuids=XMC0000000000001,XMC0000000000002"));
    }

    @Test
    public void demoAndLocalAccountsSeeFewerRowsAndNoPermission() {
        // Inserts a demo flag right after tokenType in the stored account JSON; the replacement
        // depends on that entry appearing exactly in this form.
        XmSdkManager.loadState(TestState.JSON.replace("\"tokenType\":1,", "\"tokenType\":1,\"demo\":true,"));
        V2MainActivity main = Tabs.open(R.string.app_setting);
        // A demo account sees a login button instead of quit.
        assertEquals(app.getString(R.string.login), ((Button) main.findViewById(R.id.btn_log_out)).getText().toString());
        // A refused row starts nothing and shows the permission toast.
        assertNull(opened(main, R.id.app_setting));
        assertEquals(app.getString(R.string.you_do_not_have_this_permission), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check cannot pass on the first row's message.
        ShadowToast.reset();
        assertNull(opened(main, R.id.modify_psw));
        assertEquals(app.getString(R.string.you_do_not_have_this_permission), ShadowToast.getTextOfLatestToast());

        // Resets before the local flag is loaded, so the demo flag does not carry over.
        TestState.reset();
        XmSdkManager.loadState(TestState.JSON.replace("\"tokenType\":1,", "\"tokenType\":1,\"local\":true,"));
        main = Tabs.open(R.string.app_setting);
        // A local account does not see these rows at all.
        assertEquals(View.GONE, main.findViewById(R.id.app_setting).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.modify_psw).getVisibility());
    }

    @Test
    public void clearCacheDeletesTheFilesThenFindsNone() throws Exception {
        V2MainActivity main = Tabs.open(R.string.app_setting);
        File cache = new File(StoragePaths.getCacheDir(), "thumbs");
        // A file inside a subfolder gives the first clear something to delete.
        assertTrue(cache.mkdirs() && new File(cache, "a.jpg").createNewFile());

        main.findViewById(R.id.clear).performClick();
        Tabs.await(() -> app.getString(R.string.clear_suc).equals(ShadowToast.getTextOfLatestToast()));
        // Success removes the whole cache directory, not only its contents.
        assertFalse(new File(StoragePaths.getCacheDir()).exists());

        // A second clear then finds nothing and reports that.
        main.findViewById(R.id.clear).performClick();
        Tabs.await(() -> app.getString(R.string.clear_no_file).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changeCountryAsksThenOpensThePicker() {
        V2MainActivity main = Tabs.open(R.string.app_setting);
        main.findViewById(R.id.choise_country).performClick();
        // The first click only asks; nothing starts until the dialog is confirmed.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(CountryPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is opened with firstChoice set.
        assertTrue(picker.getBooleanExtra("firstChoice", false));
    }

    @Test
    public void logoutClearsThePushTokenAndReturnsToLogin() {
        V2MainActivity main = Tabs.open(R.string.app_setting);
        // Seeds a push token and the logged-in flag so the test can check that logout removes
        // both.
        XmSdkManager.getInstance().XmSetPushToken(new XmParamPushToken("demo", 1, "tok-1"));
        PushTokenStore.markLoggedIn(app);

        main.findViewById(R.id.btn_log_out).performClick();
        Tabs.await(main::isFinishing);
        // A dialog is shown during logout and is dismissed by the time the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertNull(XmSdkManager.getInstance().xmGetCurAccount());
        assertNull(XmSdkManager.getInstance().getPushToken("demo"));
        assertFalse(PushTokenStore.isLoggedIn(app));
        // The next activity started is the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedAccountLogsOutAndOtherResultsDoNot() {
        V2MainActivity main = Tabs.open(R.string.app_setting);
        main.findViewById(R.id.rl_delete_account).performClick();
        Intent explain = shadowOf(main).getNextStartedActivity();
        // Result code 0 leaves the main screen running.
        shadowOf(main).receiveResult(explain, 0, null);
        assertFalse(main.isFinishing());

        main.findViewById(R.id.rl_delete_account).performClick();
        // Result code 1001 is the one that logs out: the screen finishes and the current account
        // is gone.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1001, null);
        Tabs.await(main::isFinishing);
        assertNull(XmSdkManager.getInstance().xmGetCurAccount());
    }

    @Test
    public void otherSettingsSwitchWritesThePersonalisedAdsSetting() {
        // Starts with personalised ads on, so the tap has something to turn off.
        PrefsHelper.putBoolean(app, "SP_KEY_AD_PERSONALIZED", true);
        ActivityOtherSettings screen = Robolectric.buildActivity(ActivityOtherSettings.class).setup().get();
        PwSwitch adSwitch = screen.findViewById(R.id.ad_personalized_switch);
        // The close-ad row is hidden on this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_close_ad).getVisibility());

        adSwitch.performClick();

        // One tap clears the personalised flag and also marks ads as closed.
        assertFalse(PrefsHelper.getBoolean(app, "SP_KEY_AD_PERSONALIZED"));
        assertTrue(ads.AdHelper.isAdClosed(app));
    }

    @Test
    public void aTapOnASwitchIsReportedOnce() {
        ActivityOtherSettings screen = Robolectric.buildActivity(ActivityOtherSettings.class).setup().get();
        PwSwitch adSwitch = screen.findViewById(R.id.ad_personalized_switch);
        // A one-element array lets the anonymous listener count, because a captured local must be
        // effectively final.
        int[] reports = {0};
        adSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                reports[0]++;
            }
        });

        // The listener is set after setup, so only this tap can be counted.
        adSwitch.performClick();

        assertEquals(1, reports[0]);
    }
}
