/*
 * Test helpers that bring up the signed-in main screen on a chosen tab, and that wait for
 * background work by pumping the main looper until a condition holds.
 */
package com.pelrelio.album;

import com.google.android.material.tabs.TabLayout;
import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.main.V2MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** From the start: sign in, open the launcher, select a tab by its title. */
public final class Tabs {
    private Tabs() {
    }

    public static V2MainActivity open(int titleRes) {
        // The media read permissions are granted before the activity is built, so it starts with
        // them already held.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        TestState.signIn();
        // setup runs the activity through its lifecycle until it is visible.
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Matches on the displayed tab text. If no tab matches, none is selected; if several
            // match, each is selected in turn.
            if (main.getString(titleRes).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        // Runs the work that selecting the tab posted to the main looper before the activity is
        // handed back.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Runs the main looper (its clock too) until the condition holds, for work done on other threads. */
    public static void await(BooleanSupplier done) {
        // The deadline is five seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the looper clock ahead by 100 ms so that delayed messages fire,
            // then sleeps briefly so other threads can progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
