/*
 * Robolectric tests of the app's start, sign-in, logout, alarm handling and push notifications,
 * run against the SDK state that TestState loads. Each test starts from the one-account JSON,
 * signed out, and tearDown resets the SDK objects so the next test's application starts fresh. The
 * tests drive screens by clicking views and idling the main looper, then check started intents,
 * the finishing flag, database rows, broadcasts and posted notifications. Work done off the main
 * thread is awaited with waitFor.
 */
package com.pelrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.db.DbManager;
import com.pelrelio.service.XmPersistentMsgDealService;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.xmcamera.core.model.XmAlarm;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application Robolectric built for this test; its shadow records the services, activities
     * and broadcasts it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Loads the account "demo" with its two cameras, signed out; tests that need an account
        // sign in themselves.
        TestState.load();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void startInitialisesSdkAndShowsLoginWhenSignedOut() {
        // Runs what the application posted at start; without this the service start would not yet
        // be recorded.
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(XmPersistentMsgDealService.class.getName(), service.getComponent().getClassName());

        // With no signed-in account, the main screen is expected to finish at once and hand over
        // to login.
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOpensMainAndBadInputStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.tv_login_error);

        // With both fields empty, the error text is set during the click itself, with no looper
        // idle.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.login_empty), error.getText().toString());

        ((EditText) login.findViewById(R.id.et_user)).setText("demo");
        ((EditText) login.findViewById(R.id.et_psw)).setText("wrong");
        // A wrong password shows its failure only after the looper runs the sign-in result, and no
        // account is set.
        login.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.login_fail), error.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(XmSdkManager.getInstance().xmGetCurAccount());

        ((EditText) login.findViewById(R.id.et_psw)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(V2MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Built from the intent that login started, the main screen sees the signed-in account,
        // stays open and shows its tabs.
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.main_tabs));
    }

    @Test
    public void logoutFinishedReturnsToLogin() {
        TestState.signIn();
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        main.onLogoutFinished();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmIsStoredOncePerRecordAndBroadcast() {
        // One alarm object is fired twice, then a second record: three broadcasts are expected,
        // one per fire, including the duplicate.
        XmAlarm call = alarm(40, "rec-1");
        XmSdkManager.getInstance().xmGetSysEventDistributor().fireAlarm(call);
        XmSdkManager.getInstance().xmGetSysEventDistributor().fireAlarm(call);
        XmSdkManager.getInstance().xmGetSysEventDistributor().fireAlarm(alarm(44, "rec-2"));
        waitFor(() -> alarmBroadcasts() == 3);

        // The duplicate "rec-1" is stored once, so the alarm table holds two rows, new_alarm holds
        // one, and the session id becomes the alarms' camera id 20001 as text.
        assertEquals(2, count("alarm"));
        assertEquals(1, count("new_alarm"));
        assertEquals("20001", PelrelioApplication.getInstance().getSessionId());
    }

    @Test
    public void pushTokenReachesSdkAndPushShowsOnlyWhenSignedIn() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        XGNotifaction push = new XGNotifaction("Motion", "Front door", "{\"messageType\":\"3\"}");

        XGPushManager.deliver(app, push);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).size());

        TestState.signIn();
        // Sign-in hands the push token to the SDK on its own schedule, so the test polls for it
        // before comparing.
        waitFor(() -> XmSdkManager.getInstance().getPushToken() != null);
        assertEquals(XGPushManager.getRegisteredToken(), XmSdkManager.getInstance().getPushToken());

        XGPushManager.deliver(app, push);
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(nm).getNotification(3));

        // a call push rings with the app's own sound (a phone before Android 8: later ones take the channel's)
        int sdk = Build.VERSION.SDK_INT;
        // Lowered to 25 so the code under test takes its pre-Android 8 branch; the finally
        // restores it even if delivery throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            XGPushManager.deliver(app, new XGNotifaction("Call", "Front door", "{\"messageType\":\"1\"}"));
            ShadowLooper.idleMainLooper();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The call push (messageType 1) is posted as id 1, and opening its sound URI shows that it
        // points at a readable resource.
        assertNotNull(app.getContentResolver().openInputStream(shadowOf(nm).getNotification(1).sound));
    }

    private static XmAlarm alarm(int type, String recordId) {
        XmAlarm alarm = new XmAlarm();
        alarm.setmAlarmType(type);
        alarm.setmCameraId(20001);
        alarm.setmClientId(1001);
        alarm.setmRecordId(recordId);
        alarm.setmBeginTime(1000);
        alarm.setmEndTime(1010);
        return alarm;
    }

    private int count(String table) {
        // COUNT(*) always yields one row, so moveToFirst succeeds; try-with-resources closes the
        // cursor.
        try (Cursor c = DbManager.getDatabase(app).rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private long alarmBroadcasts() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        try {
            // A result of -1 from the catch below never equals the expected count, so waitFor
            // keeps polling.
            return sent.stream().filter(i -> "com.xm.NewAlarmAction".equals(i.getAction())).count();
        } catch (java.util.ConcurrentModificationException e) {
            return -1; // the alarm worker was sending just then; waitFor asks again
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for at most 5 seconds and idles the looper each round; for example, a
        // condition that becomes true at 120 ms ends the loop after about twelve rounds.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Checked once more, so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
