/*
 * Builds a PwInfoDialog with a title resource, a message, and confirm and cancel buttons whose
 * listeners append to a shared builder, then checks what each button does. By default either
 * button runs its listener and closes the dialog. With setKeepOpen(true), OK runs its listener but
 * the dialog stays up. The input test shows the order in which showInputWithFilter treats text:
 * cut first, then filter, then strip.
 */
package com.pelrelio.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PwInfoDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder calls = new StringBuilder();

    /**
     * Every test starts from this fully set-up, showing dialog. setKeepOpen and
     * showInputWithFilter return the dialog, so the tests chain them onto it.
     */
    private PwInfoDialog shownDialog() {
        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitleRes(R.string.widget_notice).setMessageText("Quit binding?");
        dialog.setConfirmButton(R.string.widget_ok, () -> calls.append("ok"));
        dialog.setCancelButton(R.string.widget_cancel, () -> calls.append("cancel"));
        dialog.show();
        return dialog;
    }

    @Test
    public void showsTitleAndMessageAndEachButtonCallsItsListenerThenCloses() {
        PwInfoDialog dialog = shownDialog();
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Quit binding?", ((TextView) dialog.findViewById(R.id.dialog_content_id)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("ok", calls.toString());
        assertFalse(dialog.isShowing());

        PwInfoDialog other = shownDialog();
        other.findViewById(R.id.dialog_cancel).performClick();
        // calls is shared by both dialogs, so "okcancel" proves the second dialog ran only its
        // cancel listener.
        assertEquals("okcancel", calls.toString());
        assertFalse(other.isShowing());
    }

    @Test
    public void keepOpenLeavesTheDialogShowingAfterOk() {
        PwInfoDialog dialog = shownDialog().setKeepOpen(true);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("ok", calls.toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void inputCutsToTheLengthThenKeepsAllowedCharactersThenDropsThePattern() {
        // Arguments as used here: input shown, "name", a maximum length of 5, the allowed
        // characters "abc#", and "#" as the pattern to drop. Because the cut comes first, the
        // trailing "ab" is lost before filtering, which leaves "abc" rather than "abcab".
        PwInfoDialog dialog = shownDialog().showInputWithFilter(true, "name", 5, "abc#", "#");
        // With input shown, dialog_content_id resolves to an EditText, the same id that held the
        // message text.
        EditText input = (EditText) dialog.findViewById(R.id.dialog_content_id);
        input.setText("axb#cab"); // cut to "axb#c", 'x' not allowed, '#' removed
        assertEquals("abc", dialog.getInputText());
    }
}
