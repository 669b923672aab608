/*
 * Exercises the Alexa account-link screen against a local AccountLinkServer. setUp points
 * HttpManager at that server through a system property and opens the screen from the settings tab;
 * each test then goes through the sign-in round trip and the link and unlink calls. Server state
 * is checked with isLinked, and screen state through the content text, the button label, toasts
 * and the private awsToken field. The base property must be set before any request is made, and
 * tearDown clears it so later tests do not inherit it.
 */
package com.pelrelio.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityAlexa;
import com.pelrelio.album.Tabs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import linkservice.AccountLinkServer;
import network.HttpManager;

@RunWith(RobolectricTestRunner.class)
public class AlexaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountLinkServer server;
    private ActivityController<ActivityAlexa> controller;
    private ActivityAlexa alexa;

    @Before
    public void setUp() throws Exception {
        TestState.load();
        server = new AccountLinkServer();
        // User id 1001 is the one the sign-in URL check and the isLinked checks below refer to.
        server.addUser("demo", "demo123", 1001);
        System.setProperty(HttpManager.BASE_PROPERTY, server.baseUrl());
        V2MainActivity main = Tabs.open(R.string.app_setting);
        main.findViewById(R.id.vVoiceAccess).performClick();
        // Starts the screen from the intent that the voice access row fired, rather than from a
        // fresh intent.
        controller = Robolectric.buildActivity(ActivityAlexa.class, shadowOf(main).getNextStartedActivity()).setup();
        alexa = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpManager.BASE_PROPERTY);
        TestState.reset();
    }

    private String content() {
        return ((TextView) alexa.findViewById(R.id.vContent)).getText().toString();
    }

    private String awsToken() {
        try {
            // The stored token is read by reflection from its private field.
            java.lang.reflect.Field f = ActivityAlexa.class.getDeclaredField("awsToken");
            f.setAccessible(true);
            return (String) f.get(alexa);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Asks for the auth code and the service's addresses, then comes back from the Alexa sign-in. */
    private void signInAndReturn(String awsCode) {
        alexa.findViewById(R.id.vFuncButton).performClick();
        // The browser intent only appears after the service answers, so the test polls for it
        // before taking it.
        Tabs.await(() -> shadowOf(alexa).peekNextStartedActivity() != null);
        Intent lwa = shadowOf(alexa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lwa.getAction());
        // The sign-in page must be on the test server and must carry the account's user id.
        assertTrue(lwa.getDataString().startsWith(server.baseUrl() + "echo/lwa?user_id=1001"));
        // Delivers the sign-in redirect with the given code back to the running screen through
        // onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelrelio://alexa?code=" + awsCode)));
    }

    @Test
    public void linksAndUnlinksThroughTheService() {
        assertEquals(app.getString(R.string.alexa_query_content), content());
        // A code the server issued for user 1001 is accepted, and the screen moves to the
        // want-bind text.
        signInAndReturn(server.issueAlexaAuthCode(1001));
        Tabs.await(() -> app.getString(R.string.alexa_want_bind_content).equals(content()));

        // The first press links and the second unlinks; each result is awaited because the service
        // call finishes asynchronously.
        alexa.findViewById(R.id.vFuncButton).performClick();
        Tabs.await(() -> app.getString(R.string.alexa_have_bind_content).equals(content()));
        assertTrue(server.isLinked(1001));
        assertEquals(app.getString(R.string.alexa_disable),
                ((TextView) alexa.findViewById(R.id.vFuncButton)).getText().toString());

        alexa.findViewById(R.id.vFuncButton).performClick();
        // Unlinking reports success by toast and puts the screen back on the want-bind text.
        Tabs.await(() -> app.getString(R.string.set_suc).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.isLinked(1001));
        assertEquals(app.getString(R.string.alexa_want_bind_content), content());
    }

    @Test
    public void aRefusedCallShowsTheServiceMessageAndNoConnectionShowsFailure() {
        signInAndReturn(server.issueAlexaAuthCode(1001));
        Tabs.await(() -> app.getString(R.string.alexa_want_bind_content).equals(content()));
        // The server never issued this code, so the screen is expected to end up holding an empty
        // token.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelrelio://alexa?code=unknown")));
        Tabs.await(() -> "".equals(awsToken())); // the service refused the code

        alexa.findViewById(R.id.vFuncButton).performClick();
        // The service's own refusal message appears as the toast, and no link is made.
        Tabs.await(() -> "Alexa authorisation expired".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.isLinked(1001));

        // The connection-failure toast expected next shows that the following call uses the new
        // base address.
        System.setProperty(HttpManager.BASE_PROPERTY, "http://127.0.0.1:1/"); // nothing listens there
        alexa.findViewById(R.id.vFuncButton).performClick();
        Tabs.await(() -> app.getString(R.string.connect_failure).equals(ShadowToast.getTextOfLatestToast()));
    }
}
