/*
 * Shows a LoadingDialog with the style_load_dialog theme and a message resource. It checks that
 * the message reaches tv_load_hint and that the cancel button is GONE, then checks that dismiss
 * closes the dialog.
 */
package com.pelrelio.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsItsMessageAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity, R.style.style_load_dialog);
        dialog.setMessageRes(R.string.widget_notice);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.tv_load_hint)).getText().toString());
        // Checks the default state: with only a message set, btn_cancel_loading is GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel_loading).getVisibility());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
