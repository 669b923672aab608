/*
 * Runs as a Robolectric JUnit test, or from main, and walks the app's screens starting at
 * V2MainActivity by following each screen's started intent. It prints every visible view tree, and
 * when a screen has the login button it fills in the user and password and submits the form. The
 * walk ends at the first missing intent or the first intent with no component.
 */
package com.pelrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric (README's start command): the launcher, the login screen with the
 * example account of stubs/xm-state.json, then prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore runs the test class in-process, so any failed assertion or thrown exception
        // makes the exit code 1.
        boolean ok = JUnitCore.runClasses(AppLauncher.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() {
        // Drains pending main-looper work before the first screen is built.
        ShadowLooper.idleMainLooper();
        Activity screen = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() != null) { // a system screen (the permission request) ends the run
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            print(screen);
            // A login screen is recognised by its login button. After the click the looper is
            // idled so that posted login work runs before the screen is printed again.
            if (screen.findViewById(R.id.btn_login) != null) {
                ((EditText) screen.findViewById(R.id.et_user)).setText(System.getProperty("run.user", "demo"));
                ((EditText) screen.findViewById(R.id.et_psw)).setText(System.getProperty("run.psw", "demo123"));
                screen.findViewById(R.id.btn_login).performClick();
                ShadowLooper.idleMainLooper();
                print(screen);
            }
            // Pops the oldest unconsumed intent this screen started; any others it started are not
            // followed.
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    /**
     * Class.forName returns Class<?>, so the narrowing cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A component class that cannot be loaded aborts the run with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView and its subclasses, such as EditText and Button, also print their text in
        // quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level indents two more spaces, so the output nests like the view tree.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
