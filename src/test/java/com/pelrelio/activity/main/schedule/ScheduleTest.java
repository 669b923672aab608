/*
 * Robolectric tests of a lamp's schedule list and of its editor, run against a fake SDK state
 * holding one device with two stored schedules. setUp opens the lamp's page and taps its schedule
 * control, then builds ScheduleActivity from the intent the lamp page started. Each editor is
 * built the same way from the intent that the list starts. Saving in the editor sets result 1001,
 * and saveAndReturn hands that result back to the list, since Robolectric does not pass results
 * between activities built on their own. The tests check both the rows that are shown and the
 * entries that the SDK stores, read back through stored().
 */
package com.pelrelio.activity.main.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.iot.IotLampActivity;
import com.pelrelio.activity.iot.RepeatTypeListDialogFragment;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmSchedule;
import com.xmcamera.core.model.XmScheduleDetails;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Schedules of a lamp, opened from the lamp's settings. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Device 20009 has two schedules: 18:00-22:00 (start 1080, end 1320) with days 96, and
     * 09:00-18:00 (start 540, end 1080) with days 31 and active 1. The list test expects days 31
     * to show as weekdays and 96 as the weekend.
     */
    static final String JSON = "{\"accounts\":[{\"userId\":1001,\"username\":\"demo\",\"password\":\"demo123\",\"devices\":["
            + "{\"cameraId\":20009,\"uuid\":\"XMI0000000000009\",\"name\":\"Desk lamp\",\"online\":true,\"iotType\":1,"
            + "\"schedule\":[{\"start\":1080,\"end\":1320,\"days\":96},{\"start\":540,\"end\":1080,\"days\":31,\"active\":1}]}]}]}";

    ScheduleActivity list;

    /**
     * The list depends on the lamp page having started it, so the lamp activity must be built and
     * clicked first.
     */
    @Before
    public void setUp() {
        XmSdkManager.loadState(JSON);
        TestState.signIn();
        Intent lampIntent = new Intent(RuntimeEnvironment.getApplication(), IotLampActivity.class)
                .putExtra("uuid", "XMI0000000000009").putExtra("cameraId", 20009);
        IotLampActivity lamp = Robolectric.buildActivity(IotLampActivity.class, lampIntent).setup().get();
        lamp.findViewById(R.id.vSchedule).performClick();
        list = Robolectric.buildActivity(ScheduleActivity.class, next(lamp)).setup().get();
        settle();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    /**
     * Five rounds of running TestState's queued tasks, idling the main looper and sleeping 20 ms,
     * so that work passed between workers and the main thread can finish. An interrupt ends the
     * rounds early.
     */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            TestState.runTasks();
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Reads the schedules back from the SDK for camera 20009, so the tests check what was stored,
     * not only what the list shows.
     */
    static List<XmScheduleDetails> stored() {
        XmSchedule get = new XmSchedule(20009, 0, 0, 1, null, null, new ArrayList<XmScheduleDetails>());
        return XmSdkManager.getInstance().xmSchedule(get).getItems();
    }

    /**
     * Measures and lays out the list at exactly 1080 by 1920, since a RecyclerView binds no view
     * holders before layout.
     */
    View row(int pos) {
        RecyclerView rv = list.findViewById(R.id.vRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Clicks a row inside a dialog's own list, using the same forced layout as row().
     */
    static void clickRow(Dialog dialog, int pos) {
        RecyclerView rv = dialog.findViewById(R.id.vRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The click starts the editor, and the editor is built from the intent that the list just
     * started.
     */
    ScheduleDetailsActivity editor(View clicked) {
        clicked.performClick();
        return Robolectric.buildActivity(ScheduleDetailsActivity.class, next(list)).setup().get();
    }

    /**
     * Opens the time dialog fragment found under the given tag, sets the picker and confirms. The
     * settle is needed so the fragment exists before it is looked up.
     */
    void pickTime(ScheduleDetailsActivity d, int row, String tag, int hour, int minute) {
        d.findViewById(row).performClick();
        settle();
        Dialog dialog = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        TimePicker tp = dialog.findViewById(R.id.vTimePicker);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);
        dialog.findViewById(R.id.vOk).performClick();
    }

    void saveAndReturn(ScheduleDetailsActivity d) {
        d.findViewById(R.id.vMore).performClick();
        settle();
        // The editor must finish with result 1001 before that result is passed back to the list.
        assertEquals(1001, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());
        // Pairs the result with the request the list started for, so the list runs its result
        // handling.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 1001,
                shadowOf(d).getResultIntent());
    }

    @Test
    public void listShowsStoredSchedulesSorted() {
        // Stored order is 18:00 then 09:00, and the list shows them sorted by start time, 09:00
        // first.
        assertEquals("09:00-18:00", text(row(0), R.id.vTime));
        assertEquals(list.getString(R.string.iot_repeat_weekdays), text(row(0), R.id.vDays));
        assertEquals("18:00-22:00", text(row(1), R.id.vTime));
        assertEquals(list.getString(R.string.iot_repeat_weekend), text(row(1), R.id.vDays));
    }

    @Test
    public void addWithTimesAndCustomDaysKeepsOthers() {
        ScheduleDetailsActivity d = editor(list.findViewById(R.id.tvAdd));
        assertEquals(list.getString(R.string.iot_repeat_every_day), text(d.getWindow().getDecorView(), R.id.vRepeatType));
        d.findViewById(R.id.vRepeat).performClick();
        settle();
        Dialog days = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("custom")).getDialog();
        // The new schedule starts as every day, so the custom dialog starts with every day ticked,
        // and rows 0 and 3 remove Sunday and Wednesday.
        clickRow(days, 0); // untick Sunday
        clickRow(days, 3); // untick Wednesday
        days.findViewById(R.id.vOk).performClick();
        pickTime(d, R.id.vOn, "on", 7, 30);
        pickTime(d, R.id.vOff, "off", 8, 15);
        assertEquals("07:30", text(d.getWindow().getDecorView(), R.id.vOnTime));
        saveAndReturn(d);

        List<XmScheduleDetails> s = stored();
        // The new entry is stored after the two that were there.
        assertEquals(3, s.size());
        XmScheduleDetails added = s.get(2);
        // 7:30 is 7 × 60 + 30 = 450 minutes, and 8:15 is 495.
        assertEquals(450, added.getStartMinute());
        assertEquals(495, added.getEndMinute());
        assertEquals(0, added.getSunday());
        assertEquals(0, added.getWednesday());
        assertEquals(1, added.getSaturday());
        assertEquals(1, added.getMonday());
        // It starts earliest, so it is listed first, and its days read Monday to Saturday without
        // Wednesday.
        assertEquals("07:30-08:15", text(row(0), R.id.vTime));
        assertEquals(list.getString(R.string.iot_monday) + " " + list.getString(R.string.iot_tuesday) + " "
                        + list.getString(R.string.iot_thursday) + " " + list.getString(R.string.iot_friday) + " "
                        + list.getString(R.string.iot_saturday),
                text(row(0), R.id.vDays));
    }

    @Test
    public void editChangesOnlyThatEntry() {
        // Row 1 is the 18:00-22:00 schedule, since the list is sorted.
        ScheduleDetailsActivity d = editor(row(1).findViewById(R.id.vContent));
        assertEquals("18:00", text(d.getWindow().getDecorView(), R.id.vOnTime));
        pickTime(d, R.id.vOff, "off", 23, 0);
        saveAndReturn(d);

        List<XmScheduleDetails> s = stored();
        assertEquals(2, s.size());
        // The test expects both entries stored in list order after the save, 540 first. Only the
        // edited entry's end time changed: 23:00 is 23 × 60 = 1380.
        assertEquals(540, s.get(0).getStartMinute());
        assertEquals(1080, s.get(1).getStartMinute());
        assertEquals(1380, s.get(1).getEndMinute());
        assertEquals("18:00-23:00", text(row(1), R.id.vTime));
    }

    @Test
    public void sameOnAndOffTimeIsNotSaved() {
        ScheduleDetailsActivity d = editor(list.findViewById(R.id.tvAdd));
        pickTime(d, R.id.vOn, "on", 18, 0);
        pickTime(d, R.id.vOff, "off", 18, 0);
        d.findViewById(R.id.vMore).performClick();
        settle();
        // The save is refused: the SDK still holds two entries, and a dialog says why.
        assertEquals(2, stored().size());
        Dialog shown = null;
        for (Dialog x : ShadowDialog.getShownDialogs()) {
            // Keeps the last PwInfoDialog among the shown dialogs, which is the one this save
            // raised.
            shown = x instanceof PwInfoDialog ? x : shown;
        }
        assertEquals(list.getString(R.string.iot_schedule_open_close_same),
                text(shown.getWindow().getDecorView(), R.id.dialog_content_id));
    }

    @Test
    public void enableDisableAndDeleteReachSdk() {
        // Row 0 is the 09:00 entry, stored as active 1, so the first tap stores 0 and the second
        // stores 1 again.
        row(0).findViewById(R.id.vSwitchRow).performClick();
        settle();
        assertEquals(0, stored().get(0).getActive());
        row(0).findViewById(R.id.vSwitchRow).performClick();
        settle();
        assertEquals(1, stored().get(0).getActive());

        // Deleting asks first, and the latest dialog's OK confirms the delete.
        row(1).findViewById(R.id.vDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        List<XmScheduleDetails> s = stored();
        assertEquals(1, s.size());
        // Only the 09:00 entry remains, both in the SDK and in the list's adapter.
        assertEquals(540, s.get(0).getStartMinute());
        RecyclerView rv = list.findViewById(R.id.vRecyclerView);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void failedFetchLeavesListEmptyAndSaysSo() {
        // After logout the SDK fetch fails, so this separate list opens with nothing to show.
        XmSdkManager.getInstance().xmLogout();
        // Built straight from an intent carrying an empty XmSchedule, without going through the
        // lamp page.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("schedule", new XmSchedule(20009, 0, 0, 1, null, null, new ArrayList<XmScheduleDetails>()));
        ScheduleActivity empty = Robolectric.buildActivity(ScheduleActivity.class, again).setup().get();
        settle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.vEmptyView).getVisibility());
        assertEquals(list.getString(R.string.iot_get_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatTypePickerHandsBackPresetAndCustomDays() {
        ScheduleDetailsActivity d = editor(list.findViewById(R.id.tvAdd));
        RepeatTypeListDialogFragment.newInstance(0).show(d.getSupportFragmentManager(), "type");
        settle();
        Dialog types = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("type")).getDialog();
        // Row 2 of the type picker sets the repeat to the weekend.
        clickRow(types, 2);
        assertEquals(list.getString(R.string.iot_repeat_weekend), text(d.getWindow().getDecorView(), R.id.vRepeatType));

        RepeatTypeListDialogFragment.newInstance(0).show(d.getSupportFragmentManager(), "type2");
        settle();
        // Row 3 opens the custom days dialog under the tag "custom" in place of a preset.
        clickRow(((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("type2")).getDialog(), 3);
        settle();
        Dialog days = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("custom")).getDialog();
        // Ticking row 1 and confirming leaves Monday as the repeat text.
        clickRow(days, 1);
        days.findViewById(R.id.vOk).performClick();
        assertEquals(list.getString(R.string.iot_monday), text(d.getWindow().getDecorView(), R.id.vRepeatType));
        // The type picker is closed once the custom dialog has been used.
        assertNull(d.getSupportFragmentManager().findFragmentByTag("type2"));
    }
}
