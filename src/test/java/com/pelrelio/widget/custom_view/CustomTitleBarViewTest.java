/*
 * Builds the custom title bar under Robolectric from an attribute set, then checks three things:
 * the title attribute reaches the tv_title text, listeners set on the bar fire for the back and
 * right buttons, and right_button_visiable alone sets the right button's visibility.
 */
package com.pelrelio.widget.custom_view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTitleBarViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each call builds a new bar with the title "Alexa" and the right button's visible attribute
     * given as the string "true" or "false", so the tests can compare both values on one activity.
     */
    private CustomTitleBarView bar(boolean showRight) {
        return new CustomTitleBarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_text, "Alexa")
                .addAttribute(R.attr.right_button_visiable, String.valueOf(showRight))
                .build());
    }

    @Test
    public void showsItsTitleAndCallsBackOnLeftAndRight() {
        CustomTitleBarView bar = bar(true);
        assertEquals("Alexa", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
        StringBuilder clicks = new StringBuilder();
        bar.setLeftBtnClickListener(v -> clicks.append("left "));
        bar.setRightBtnClickListener(v -> clicks.append("right"));
        bar.findViewById(R.id.btn_back).performClick();
        bar.findViewById(R.id.btn_right).performClick();
        // The space comes from the left listener's text, so "left right" also proves the order:
        // back was clicked before right.
        assertEquals("left right", clicks.toString());
    }

    @Test
    public void rightButtonFollowsItsOwnVisibleAttributeNotTheLeftOne() {
        assertEquals(View.VISIBLE, bar(true).findViewById(R.id.btn_right).getVisibility());
        // With the attribute false, the right button is expected INVISIBLE rather than GONE, so it
        // still takes up its space in the bar.
        assertEquals(View.INVISIBLE, bar(false).findViewById(R.id.btn_right).getVisibility());
        // The back button stays VISIBLE when only the right one is switched off.
        assertEquals(View.VISIBLE, bar(false).findViewById(R.id.btn_back).getVisibility());
    }
}
