/*
 * Tests the time and calendar picker dialogs by hosting them in a FragmentActivity that implements
 * both pick listeners and logs every callback. Each dialog is shown with its transaction executed
 * at once, so its views can be driven straight away. Results are checked as one flat list of pick
 * type and value pairs, in call order. Calendar days are found by their text, searching the
 * dialog's views depth first.
 */
package com.pelrelio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import p8.DatePickListener;
import p8.TimePickListener;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    public static class Host extends FragmentActivity implements TimePickListener, DatePickListener {
        /**
         * Holds the type and then the value for each callback, so every pick adds two entries.
         */
        final List<Object> picked = new ArrayList<>();

        @Override
        public void onTimePicked(int pickType, int time) {
            picked.add(pickType);
            picked.add(time);
        }

        @Override
        public void onDatePicked(int pickType, Calendar day) {
            picked.add(pickType);
            picked.add(day);
        }
    }

    /**
     * JUnit creates a new instance for each test, so every test gets its own host with an empty
     * list.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    @Before
    public void setUp() {
    }

    private Dialog show(DialogFragment fragment) {
        fragment.show(host.getSupportFragmentManager(), "picker");
        // Runs the show transaction now, so getDialog returns the created dialog rather than null.
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment.getDialog();
    }

    private void pickAndConfirm(Dialog dialog, int hour, int minute) {
        TimePicker picker = dialog.findViewById(R.id.vTimePicker);
        // Sets the hour and minute directly, then confirms with the OK button.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.findViewById(R.id.vOk).performClick();
    }

    @Test
    public void timePickersHandBackTheTimeChosenAndClose() {
        Dialog seconds = show(TimePickerDialogFragment.newInstance(3));
        pickAndConfirm(seconds, 13, 45);
        assertFalse(seconds.isShowing());
        Dialog minutes = show(ScheduleTimePickerDialogFragment.newInstance(4));
        pickAndConfirm(minutes, 13, 45);
        // Type 3 hands back seconds since midnight, 13*3600+45*60 = 49500; type 4 hands back
        // minutes, 13*60+45 = 825.
        assertEquals(List.of(3, 13 * 3600 + 45 * 60, 4, 13 * 60 + 45), host.picked);
    }

    @Test
    public void calendarHandsBackTheDayTappedAndCloses() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5);
        Dialog dialog = show(CalendarDialogFragment.newInstance(day));
        // The calendar opens on the given day's month; prev moves back one month, and tapping 21
        // picks that day.
        findText(dialog.findViewById(R.id.vCalendarPicker), host.getString(R.string.calendar_prev)).performClick();
        findText(dialog.findViewById(R.id.vCalendarPicker), "21").performClick();
        assertFalse(dialog.isShowing());
        // The calendar reports pick type 0.
        assertEquals(0, host.picked.get(0));
        Calendar picked = (Calendar) host.picked.get(1);
        assertEquals(List.of(2024, Calendar.FEBRUARY, 21),
                List.of(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void calendarWithTheTodayLimitDisablesLaterDays() {
        // Built with today, so days after it are expected to be disabled.
        Dialog dialog = show(CalendarDialogFragment.newInstance(Calendar.getInstance()));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View view = dialog.findViewById(R.id.vCalendarPicker);
        // When tomorrow is the 1st it falls in the next month, and "1" would match this month's
        // first day instead, so the check is skipped.
        if (tomorrow.get(Calendar.DAY_OF_MONTH) != 1) {
            assertFalse(findText(view, String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH))).isEnabled());
        }
    }

    /**
     * Returns the first TextView, in depth-first order, whose text equals the string, or null when
     * none does; contentEquals compares styled text by its characters.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
