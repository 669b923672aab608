/*
 * Exercises the alarm tab inside the launcher: its per-camera rows, grouping, filters, refreshes,
 * playback, monitor events, storage labels and deletion. setUp loads four cameras from state(),
 * signs in, then registers and starts a Monitor under TAG_DEV_MONITOR. It builds V2MainActivity,
 * selects tab 1 and keeps the FragmentAlarmV3 it finds. Tests act through clicks on laid-out rows,
 * stored database alarms and SDK settings, with settle draining every looper between steps.
 * tearDown clears the alarm table, the registered monitor and the SDK state, since all three
 * outlive a test.
 */
package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.TestState;
import com.xmcamera.core.sys.XmSdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import monitor.DeviceMonitor;
import monitor.MonitorRegistry;

/** The alarm tab's jobs, from the launcher (V2MainActivity) with the device monitor the device tab keeps. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {
    /** Today 01:00 and 05:00 (epoch s). */
    static final long T1;
    static final long T5;

    static {
        // Hour, minute and second are set on the current day; milliseconds remain but are dropped
        // by the division to seconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        T1 = c.getTimeInMillis() / 1000;
        // T5 is four hours after T1, so the two Front alarms fall in different two-hour groups.
        T5 = T1 + 4 * 3600;
    }

    /** 1 "Front": TF card, a motion and a PIR alarm; 2 "Yard": TF card, cloud alarms today and yesterday (listed once paid); 3 "Garage": offline; 4 "Shed": no card. */
    static String state() {
        return "{\"accounts\":[{\"userId\":1001,\"username\":\"demo\",\"password\":\"demo123\",\"devices\":["
                + "{\"cameraId\":1,\"name\":\"Front\",\"online\":true,\"tfCard\":true,\"recordings\":["
                + "{\"begin\":" + T1 + ",\"end\":" + (T1 + 20) + ",\"type\":101},"
                + "{\"begin\":" + T5 + ",\"end\":" + (T5 + 20) + ",\"type\":102}]},"
                + "{\"cameraId\":2,\"name\":\"Yard\",\"online\":true,\"tfCard\":true,\"recordings\":["
                + "{\"begin\":" + T1 + ",\"end\":" + (T1 + 20) + ",\"type\":101,\"store\":\"cloud\"},"
                + "{\"begin\":" + (T1 - 86400) + ",\"end\":" + (T1 - 86380) + ",\"type\":101,\"store\":\"cloud\"}]},"
                + "{\"cameraId\":3,\"name\":\"Garage\",\"online\":false},"
                + "{\"cameraId\":4,\"name\":\"Shed\",\"online\":true}]}]}";
    }

    /** The device tab's monitor; send() delivers a change as the device area reports it. */
    static class Monitor extends DeviceMonitor {
        void send(Object change) {
            // The change is marked first so that observers are notified with it.
            setChanged();
            notifyObservers(change);
        }
    }

    ActivityController<V2MainActivity> controller;
    FragmentAlarmV3 fragment;

    static void settle() {
        for (int i = 0; i < 30; i++) {
            // Covers worker loopers as well as the main one, since the fragment's loads run off
            // the main thread.
            for (android.os.Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    org.robolectric.Shadows.shadowOf(looper).runToEndOfTasks(); // the clock runs on to the last posted task
                } catch (IllegalStateException quit) { // a worker that quit meanwhile
                }
            }
            try {
                // Gives real background threads time to post their results before the next round;
                // 30 rounds of 15 ms bound the waiting to about half a second plus the tasks.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Before
    public void setUp() {
        XmSdkManager.loadState(state());
        TestState.signIn();
        DeviceMonitor monitor = new Monitor();
        MonitorRegistry.register("TAG_DEV_MONITOR", monitor);
        // The monitor is registered and started before the launcher is built, so the tabs find it
        // when they attach.
        monitor.start();
        settle();
        controller = Robolectric.buildActivity(V2MainActivity.class).setup();
        settle();
        ((com.google.android.material.tabs.TabLayout) controller.get().findViewById(com.pelrelio.R.id.main_tabs)).getTabAt(1).select();
        settle();
        for (androidx.fragment.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentAlarmV3) {
                fragment = (FragmentAlarmV3) f;
            }
        }
    }

    @After
    public void tearDown() {
        // Alarms stored by storeAlarm stay in the database across tests unless they are removed
        // here.
        com.pelrelio.db.DbManager.getDatabase(controller.get()).delete("alarm", null, null);
        MonitorRegistry.remove("TAG_DEV_MONITOR");
        TestState.reset();
    }

    FragmentAlarmV3.DeviceAlarmItem row(int cameraId) {
        return fragment.itemList.findItem(cameraId);
    }

    /** The texts the list shows, row by row. */
    List<String> shown() {
        RecyclerView rv = fragment.getView().findViewById(com.pelrelio.R.id.vAlarmList);
        // Exact specs of 1080 by 4000 make the list lay out every row, not only those a default
        // size would show.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collect(rv, texts);
        return texts;
    }

    static void collect(View v, List<String> out) {
        // Collects depth-first; a hidden group is skipped with all its children, and empty texts
        // are left out.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void job1_listsTodaysAlarmsPerCamera_groupedByTwoHours_emptyAndOfflineRows() {
        List<FragmentAlarmV3.DeviceAlarmItem> rows = fragment.itemList.list;
        // Front is listed first. Its two alarms form two groups, and the first group opens with
        // the 05:00 alarm, given in milliseconds.
        assertEquals(1, rows.get(0).getDevice().getDevInfo().getmCameraId());
        assertEquals(2, rows.get(0).getAlarmType());
        assertEquals(2, rows.get(0).alarmCount);
        assertEquals(2, rows.get(0).getChildren().size());
        assertEquals(T5 * 1000, rows.get(0).getChild(0).getChild(0).getFile().getCorrectStartTime());
        // Yard's cloud alarms are not listed without an order, so its row type differs from
        // Front's; type 3 is the offline Garage.
        assertEquals(1, row(2).getAlarmType());
        assertEquals(3, row(3).getAlarmType());
        List<String> texts = shown();
        assertTrue(texts.toString(), texts.contains("Front"));
        assertTrue(texts.toString(), texts.contains("No alarms"));
        assertTrue(texts.toString(), texts.contains("The camera is offline"));
        // The offline row shows no cloud offer.
        assertEquals(View.GONE, rowView("Garage").findViewById(com.pelrelio.R.id.vBuyCloud).getVisibility());
    }

    static long shift() {
        Calendar c = Calendar.getInstance();
        // Zone plus daylight offset in seconds, for example 3600 for one hour east of UTC, because
        // stored alarm times are local-shifted.
        return (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 1000;
    }

    /** Stores an alarm as the start's handleAlarm does (local-shifted seconds). */
    void storeAlarm(int cameraId, long epochSec, int type) {
        com.pelrelio.db.model.DbXmAlarm a = new com.pelrelio.db.model.DbXmAlarm();
        a.setClientId(1001);
        a.setCameraId(cameraId);
        a.setAlarmType(type);
        a.setBeginTime(epochSec + shift());
        // Every stored alarm lasts ten seconds.
        a.setEndTime(epochSec + 10 + shift());
        com.pelrelio.db.DbManager.getAlarmDao(controller.get()).insert(a);
    }

    /** The laid-out row view whose text is the given one (a device name or an alarm time). */
    View rowView(String text) {
        shown();
        RecyclerView rv = fragment.getView().findViewById(com.pelrelio.R.id.vAlarmList);
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(rv.getChildAt(i), texts);
            if (texts.contains(text)) {
                return rv.getChildAt(i);
            }
        }
        // The error lists every shown text, so a missing row is easy to locate.
        throw new AssertionError(text + " not in " + shown());
    }

    void click(View row, int id) {
        row.findViewById(id).performClick();
        settle();
        // the click listeners drop a second click within half a second of the (Robolectric) clock
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void job2_pullRefreshesAll_rowRefreshReloadsItsCamera() {
        // Two new alarms go into the database, but only Yard's row is refreshed, so Front still
        // counts 2.
        storeAlarm(2, T1 + 600, 3);
        storeAlarm(1, T1 + 900, 3);
        click(rowView("Yard"), com.pelrelio.R.id.vRefresh);
        assertEquals(2, row(2).getAlarmType());
        assertEquals(2, row(1).alarmCount);

        View layout = fragment.getView().findViewById(com.pelrelio.R.id.vRefreshLayout);
        long t = android.os.SystemClock.uptimeMillis();
        // A down, a drag of 590 pixels and an up make the pull gesture that reloads every camera,
        // after which Front counts its third alarm.
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 600, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 600, 0));
        settle();
        assertEquals(3, row(1).alarmCount);
    }

    @Test
    public void job3_typeFilterRegroupsWithoutReload_otherDayReloads() {
        click(fragment.getView(), com.pelrelio.R.id.vFilterAct);
        android.widget.ListView types = (android.widget.ListView) popup().getContentView();
        // The filter has four entries. Position 2 picks the PIR type, so Front keeps only its 102
        // alarm and its count drops to 1.
        assertEquals(4, types.getAdapter().getCount());
        XmSdkManager.setCloudOrder(1, 1, 0);   // a reload would now fail nothing but must not happen
        types.performItemClick(null, 2, 2);     // PIR
        settle();
        assertEquals(1, row(1).alarmCount);
        assertEquals(102, row(1).getChild(0).getChild(0).getFile().getAlarmTypeWithDb());

        Calendar other = Calendar.getInstance();
        // Steps back a day unless today is the first, and then forward, so the picked day stays in
        // the current month; that day has no Front alarms, so the reload gives its row type 1.
        other.add(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        pickDay(other);
        assertTrue(timeutil.CalendarUtils.isSameDay(other, fragment.calendar));
        assertEquals(1, row(1).getAlarmType());
    }

    @Test
    public void job4_expandAndCollapseCameraAndGroup() {
        int rows = fragment.adapter.getData().size();
        click(rowView("Front"), com.pelrelio.R.id.vLayoutAbove);
        // Expanding Front adds its two group rows, expanding the first group adds its one alarm,
        // and collapsing the camera removes all three.
        assertEquals(rows + 2, fragment.adapter.getData().size());
        click(viewAt(fragment.adapter.indexOfItem(row(1).getChild(0))), com.pelrelio.R.id.vAll);
        assertEquals(rows + 3, fragment.adapter.getData().size());
        click(rowView("Front"), com.pelrelio.R.id.vLayoutAbove);
        assertEquals(rows, fragment.adapter.getData().size());
    }

    static android.widget.PopupWindow popup() {
        // Both the type filter and the date calendar open as popup windows.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    View viewAt(int position) {
        shown();
        RecyclerView rv = fragment.getView().findViewById(com.pelrelio.R.id.vAlarmList);
        // Relies on the layout done by shown(); without it the holder can be null.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    android.content.Intent nextStarted() {
        return org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
    }

    /** Opens the camera's row and its first group; returns the first alarm row's view. */
    View firstAlarmRow(int cameraId, String name) {
        click(rowView(name), com.pelrelio.R.id.vLayoutAbove);
        click(viewAt(fragment.adapter.indexOfItem(row(cameraId).getChild(0))), com.pelrelio.R.id.vAll);
        // The alarm row is the one right after its group header in the adapter.
        return viewAt(fragment.adapter.indexOfItem(row(cameraId).getChild(0)) + 1);
    }

    @Test
    public void job5_tapAlarmOpensPlayback_offlineCameraWithoutRunningOrderSaysSo() {
        click(firstAlarmRow(1, "Front"), com.pelrelio.R.id.vItem);
        android.content.Intent play = nextStarted();
        assertEquals(com.pelrelio.activity.play.V2DevicePlayActivity.class.getName(), play.getComponent().getClassName());
        // The playback intent carries the camera id and the alarm's begin and end in milliseconds,
        // and asks for device playback rather than cloud.
        assertEquals(1, play.getIntExtra("ID", 0));
        assertEquals(T5 * 1000, play.getLongExtra("RemoteBeginTime", 0));
        assertEquals((T5 + 20) * 1000, play.getLongExtra("RemoteEndTime", 0));
        assertTrue(play.getBooleanExtra("NeedPlayBack", false));
        assertTrue(play.getBooleanExtra("from_alarm", false));
        assertEquals(false, play.getBooleanExtra("NeedPlayCloud", true));

        // Garage gets a stored alarm and a cloud order whose third argument is 60 seconds before
        // now. After its refresh the alarm can be tapped, but the camera is offline, so only a
        // toast appears.
        storeAlarm(3, T1, 3);
        XmSdkManager.setCloudOrder(3, 1, (int) (System.currentTimeMillis() / 1000) - 60);
        click(rowView("Garage"), com.pelrelio.R.id.vRefresh);
        click(firstAlarmRow(3, "Garage"), com.pelrelio.R.id.vItem);
        assertEquals("The camera is offline", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void job6_playNewest_newerStoredAlarmOffersLiveView() {
        // The play button plays the newest listed alarm, Front's 05:00 one.
        click(rowView("Front"), com.pelrelio.R.id.vPlay);
        assertEquals(T5 * 1000, nextStarted().getLongExtra("RemoteBeginTime", 0));

        // A newer alarm stored without refreshing the row makes the play button warn first; OK in
        // that dialog opens live view, without NeedPlayBack.
        storeAlarm(1, T5 + 600, 3);
        click(rowView("Front"), com.pelrelio.R.id.vPlay);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(controller.get().getString(com.pelrelio.R.string.alarm_not_refresh_go_real_play)));
        ArrayList<View> live = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(live, "OK", View.FIND_VIEWS_WITH_TEXT);
        live.get(0).performClick();
        settle();
        android.content.Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("ID", 0));
        assertEquals(false, intent.getBooleanExtra("NeedPlayBack", false));
    }

    @Test
    public void job7_newAlarmEventRefreshesItsRow_monitorRenameAndRemoveUpdateRows() {
        com.xmcamera.core.model.XmAlarm alarm = new com.xmcamera.core.model.XmAlarm();
        alarm.setmCameraId(2);
        alarm.setmClientId(1001);
        alarm.setmAlarmType(3);
        alarm.setmRecordId("rec-7");
        // SDK alarm times are local-shifted like stored ones; this alarm is at 01:20 on Yard.
        alarm.setmBeginTime(T1 + 1200 + shift());
        alarm.setmEndTime(T1 + 1210 + shift());
        // Firing the alarm event reloads Yard's row, which then lists alarms.
        XmSdkManager.getInstance().xmGetSysEventDistributor().fireAlarm(alarm);
        settle();
        assertEquals(2, row(2).getAlarmType());

        Monitor dm = (Monitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        // The rename is made in the SDK first, since the monitor message carries only the change
        // kind and the camera id.
        XmSdkManager.getInstance().xmFindDevice(1).setmName("Porch");
        dm.send(new monitor.DeviceStateMessage(monitor.DeviceStateMessage.CHANGE_NAME, 1));
        settle();
        assertTrue(shown().toString(), shown().contains("Porch"));
        dm.onDeviceRemoved(2);
        settle();
        assertEquals(null, row(2));
        assertTrue(shown().toString(), !shown().contains("Yard"));
    }

    @Test
    public void job8_rowShowsWhereTheCameraRecords() {
        // Front records to its TF card; with a cloud order ending a day from now, Yard's storage
        // type becomes 3.
        assertEquals(1, row(1).getStorageType());
        assertTrue(row(1).isHaveTfCard());
        List<String> front = new ArrayList<>();
        collect(rowView("Front"), front);
        assertTrue(front.toString(), front.contains("TF card"));

        XmSdkManager.setCloudOrder(2, 1, (int) (System.currentTimeMillis() / 1000) + 86400);
        click(rowView("Yard"), com.pelrelio.R.id.vRefresh);
        assertEquals(3, row(2).getStorageType());

        // the Shed's search finds an alarm newer than Front's and sorts it first while a refresh asks for the cards
        storeAlarm(4, T5 + 600, 3);
        // The click and the explicit refresh are interleaved with runPosted so that the Shed's
        // search result and the card query's result arrive in that order. The Shed row, which has
        // no card, must still not show the TF card label.
        rowView("Shed").findViewById(com.pelrelio.R.id.vRefresh).performClick();
        runPosted();
        fragment.refreshAlarms(false);
        runPosted();
        settle();
        List<String> shed = new ArrayList<>();
        collect(rowView("Shed"), shed);
        assertTrue(shed.toString(), !shed.contains("TF card"));
    }

    /** Runs the main tasks the workers have posted by now, not those these post in turn. */
    static void runPosted() {
        try {
            // Gives the workers time to post before the marker is queued.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            return;
        }
        boolean[] ran = {false};
        // A marker posted now runs after every task already queued. Running one task at a time
        // until the marker runs leaves the tasks that those tasks post for later.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> ran[0] = true);
        while (!ran[0]) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
    }

    /** Enters delete mode on the row (its button is hidden), selects all and confirms; returns the toast. */
    String deleteAllOf(int cameraId) {
        // The delete button on the row is hidden, so delete mode is entered through the fragment's
        // listener.
        fragment.itemListener.onEnterDeleteMode(row(cameraId));
        settle();
        click(fragment.getView(), com.pelrelio.R.id.vDeleteSelectAll);
        click(fragment.getView(), com.pelrelio.R.id.vDeleteSelect);
        ArrayList<View> ok = new ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        settle();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void job9_deleteEntryHidden_onlyPastCloudAlarmsMayGo() {
        assertEquals(View.GONE, rowView("Front").findViewById(com.pelrelio.R.id.vDelete).getVisibility());
        // Front has only card alarms, so the delete is refused with a message.
        assertEquals("The selection contains no cloud alarm", deleteAllOf(1));

        XmSdkManager.setCloudOrder(2, 1, (int) (System.currentTimeMillis() / 1000) + 86400);
        click(rowView("Yard"), com.pelrelio.R.id.vRefresh);
        // With a paid order, Yard's alarms come from the cloud index, and today's cannot be
        // deleted.
        assertEquals(1, row(2).getChild(0).getChild(0).getFile().getIndexType());
        assertEquals("Today's cloud alarms cannot be deleted", deleteAllOf(2));
    }

    @Test
    public void recreatedLauncherKeepsOneDeviceListTab() {
        // Recreating the launcher must not add a second device list tab to the restored fragments.
        controller.recreate();
        settle();
        int lists = 0;
        for (androidx.fragment.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof com.pelrelio.activity.main.device.FragmentDeviceListV3) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }

    /** Picks the day in the date filter's calendar (today's month, or the one before). */
    void pickDay(Calendar day) {
        click(fragment.getView(), com.pelrelio.R.id.vFilterDate);
        View calendar = popup().getContentView();
        ArrayList<View> found = new ArrayList<>();
        // A day in an earlier month needs one tap on the calendar's previous button first.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)
                && day.before(Calendar.getInstance())) {
            calendar.findViewsWithText(found, controller.get().getString(com.pelrelio.R.string.calendar_prev),
                    View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            found.clear();
        }
        // Text search matches substrings, so "5" also finds 15 and 25; the length check keeps the
        // exact day, and only an enabled day is tapped.
        calendar.findViewsWithText(found, String.valueOf(day.get(Calendar.DAY_OF_MONTH)), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isEnabled() && ((TextView) v).getText().length() == String.valueOf(day.get(Calendar.DAY_OF_MONTH)).length()) {
                v.performClick();
                break;
            }
        }
        settle();
    }

    @Test
    public void job9_pastCloudAlarmIsDeletedFromTheCloudIndex() {
        XmSdkManager.setCloudOrder(2, 1, (int) (System.currentTimeMillis() / 1000) + 86400);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday holds Yard's second cloud alarm; deleting it from the cloud index leaves the
        // row without alarms.
        pickDay(yesterday);
        assertEquals(2, row(2).getAlarmType());
        assertEquals("Cloud alarms deleted", deleteAllOf(2));
        settle();
        assertEquals(1, row(2).getAlarmType());
    }
}
