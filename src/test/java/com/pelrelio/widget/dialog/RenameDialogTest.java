/*
 * Shows a RenameDialog seeded with a name and checks three things. OK hands getName() to the
 * listener and closes the dialog. Names are cut to 24 characters and stripped of some characters.
 * Tapping a preset row in the dialog's list replaces the name.
 */
package com.pelrelio.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenameDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder named = new StringBuilder();

    private RenameDialog shownDialog(String name) {
        final RenameDialog dialog = new RenameDialog(activity, name);
        // The OK listener reads getName() when it runs, so it records the edited text, not the
        // name the dialog opened with.
        dialog.setListeners(() -> named.append("cancel"), () -> named.append(dialog.getName()));
        dialog.show();
        return dialog;
    }

    @Test
    public void handsBackTheNameTypedInOnOkAndCloses() {
        RenameDialog dialog = shownDialog("Cam");
        ((EditText) dialog.findViewById(R.id.vDeviceName)).setText("Garage");
        dialog.findViewById(R.id.vOk).performClick();
        assertEquals("Garage", named.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cutsNamesAfter24CharactersAndDropsCharactersANameMayNotHold() {
        RenameDialog dialog = shownDialog("abcdefghijklmnopqrstuvwxyz");
        // 26 letters go in and the first 24 come back, so the cut applies to the initial name too,
        // not only to typed text.
        assertEquals("abcdefghijklmnopqrstuvwx", dialog.getName());
        ((EditText) dialog.findViewById(R.id.vDeviceName)).setText("Door<1>!");
        // '<', '>' and '!' are removed, while letters and digits stay.
        assertEquals("Door1", dialog.getName());
    }

    @Test
    public void tappingAPresetReplacesTheName() {
        RenameDialog dialog = shownDialog("Cam");
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.vRecyclerView);
        // Measuring and laying out the list by hand gives it rows, so
        // findViewHolderForAdapterPosition(1) finds a holder; the row at position 1 is expected to
        // be "Kitchen".
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Kitchen", dialog.getName());
    }
}
