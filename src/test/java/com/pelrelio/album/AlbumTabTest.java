/*
 * Drives the album tab end to end against FakeMediaStore. Each test seeds media rows, opens the
 * tab through Tabs.open and waits for the list adapter, then checks the day grouping, the row
 * views, the gallery intent for a day, or deletion in select mode. The list holds a header
 * followed by one item per day, newest day first, so positions 0 and 1 belong to the latest day
 * and positions 2 and 3 to the day before. Deletion is checked through the relative paths in the
 * fake store, because the expected outcome is media moving out of DIR.
 */
package com.pelrelio.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.TestState;
import com.pelrelio.activity.main.DayHeaderItem;
import com.pelrelio.activity.main.PhotoItem;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.photo.V2PhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import monitor.MonitorRegistry;

@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest {
    /**
     * Relative path the album is expected to list; rows under any other path are left out.
     */
    private static final String DIR = "ipc360Pro/demo/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestState.load();
        // The fake's rows are static and would outlive a test, so they are emptied before each
        // one.
        FakeMediaStore.rows.clear();
        // Registers the fake under the "media" authority that MediaStore content URIs use, so the
        // app's queries and updates reach these rows.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @After
    public void tearDown() {
        // Drops whatever was registered under this tag during the test, so the registry starts
        // without it next time.
        MonitorRegistry.remove("TAG_Media_MONITOR");
        TestState.reset();
    }

    /**
     * Returns epoch millis for the given day of March and hour in the default time zone; set
     * leaves the millisecond field at its current value, which no assertion reads.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /** The album tab's own view: the device list tab (tab 0) has views of the same ids. */
    private static View album(V2MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.pelrelio.activity.main.V3PhotoFragment) {
                return f.getView();
            }
        }
        // Reaching here means no album fragment is attached, which fails the test.
        throw new AssertionError("no album tab");
    }

    private static ListView loadedList(V2MainActivity main) {
        // The list view exists from the start, but the adapter only appears once the media load
        // has finished, so the helper waits for it.
        ListView list = main.findViewById(R.id.v2_photo_listv);
        Tabs.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsTheUsersMediaByDayNewestFirst() {
        // Rows 1 and 2 share a day, row 3 is a video two days later, row 4 lies outside DIR and
        // row 5 has a text type, so three rows over two days are expected.
        FakeMediaStore.add(1, "image/jpeg", at(3, 10), DIR);
        FakeMediaStore.add(2, "image/jpeg", at(3, 12), DIR);
        FakeMediaStore.add(3, "video/mp4", at(5, 9), DIR);
        FakeMediaStore.add(4, "image/jpeg", at(6, 9), "ipc360Pro/other/");
        FakeMediaStore.add(5, "text/plain", at(6, 9), DIR);

        ListView list = loadedList(Tabs.open(R.string.ablum));

        assertEquals(View.VISIBLE, list.getVisibility());
        // Two days give header, item, header, item: four entries.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("2026-03-05", ((DayHeaderItem) list.getAdapter().getItem(0)).getDay());
        assertEquals("2026-03-03", ((DayHeaderItem) list.getAdapter().getItem(2)).getDay());
        // Position 3 is the earlier day's item, which groups two photos and no video.
        View day = list.getAdapter().getView(3, null, list);
        assertEquals("2", ((TextView) day.findViewById(R.id.tv_photo_count)).getText().toString());
        assertEquals(View.GONE, day.findViewById(R.id.iv_photo_video).getVisibility());
        View header = list.getAdapter().getView(2, null, list);
        // The earlier day's header shows the later of its two captures, 12:00 rather than 10:00.
        assertEquals("Last capture at 12:00:00",
                ((TextView) header.findViewById(R.id.tv_photo_last)).getText().toString());
        // Position 1 is the later day's item, which holds the mp4, so its video marker is shown.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_photo_video).getVisibility());
    }

    @Test
    public void noMediaHidesTheList() {
        V2MainActivity main = Tabs.open(R.string.ablum);
        // Waiting for the adapter makes the visibility check run after the empty load has
        // finished, not before it.
        loadedList(main);
        assertEquals(View.GONE, main.findViewById(R.id.v2_photo_listv).getVisibility());
    }

    @Test
    public void tappingADayOpensItsGallery() {
        FakeMediaStore.add(1, "image/jpeg", at(3, 10), DIR);
        V2MainActivity main = Tabs.open(R.string.ablum);
        ListView list = loadedList(main);

        // Position 1 is the item under the only day's header.
        list.performItemClick(null, 1, 1);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(V2PhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2026-03-03", next.getStringExtra("media_day"));
    }

    @Test
    public void selectModeCountsAndDeletesTheSelectedDays() {
        FakeMediaStore.add(1, "image/jpeg", at(3, 10), DIR);
        FakeMediaStore.add(2, "video/mp4", at(3, 11), DIR);
        FakeMediaStore.add(3, "image/jpeg", at(5, 9), DIR);
        V2MainActivity main = Tabs.open(R.string.ablum);
        ListView list = loadedList(main);
        // Held across clicks, because its text follows the number of selected days.
        TextView deleteLabel = album(main).findViewById(R.id.v2_tv_delete_all);

        // Enters select mode; the quit label turning into cancel confirms it.
        album(main).findViewById(R.id.v2_tv_addlayout).performClick();
        assertEquals(app.getString(R.string.cancel), ((TextView) album(main).findViewById(R.id.tv_quit)).getText().toString());
        assertEquals(app.getString(R.string.delete_all), deleteLabel.getText().toString());
        // Selects the earlier day's item, one day of two, which gives the (1/2) label.
        list.performItemClick(null, 3, 3);
        assertEquals(app.getString(R.string.delete) + "(1/2)", deleteLabel.getText().toString());

        deleteLabel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Deleting moves the selected day's video to Movies/ and its photo to Pictures/; waiting
        // first on the video's path and then on the count lets the background moves and the reload
        // finish.
        Tabs.await(() -> "Movies/".equals(FakeMediaStore.pathOf(2)));
        Tabs.await(() -> list.getAdapter().getCount() == 2);

        assertEquals("2026-03-05", ((DayHeaderItem) list.getAdapter().getItem(0)).getDay());
        assertEquals("Pictures/", FakeMediaStore.pathOf(1));
        // Row 3 belongs to the day that was not selected, so it keeps its path.
        assertEquals(DIR, FakeMediaStore.pathOf(3));
        // After a delete, select mode ends: the label reads select again and the delete label is
        // hidden.
        assertEquals(app.getString(R.string.select), ((TextView) album(main).findViewById(R.id.tv_quit)).getText().toString());
        assertEquals(View.INVISIBLE, deleteLabel.getVisibility());
        assertNotNull(list.getAdapter().getItem(1));
    }

    @Test
    public void withNothingSelectedDeleteRemovesEveryDay() {
        FakeMediaStore.add(1, "image/jpeg", at(3, 10), DIR);
        FakeMediaStore.add(3, "image/jpeg", at(5, 9), DIR);
        V2MainActivity main = Tabs.open(R.string.ablum);
        ListView list = loadedList(main);

        album(main).findViewById(R.id.v2_tv_addlayout).performClick();
        // With no day selected the label reads delete all, and confirming applies to every day.
        album(main).findViewById(R.id.v2_tv_delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Both conditions are awaited together, since the reload and the last move may finish in
        // either order.
        Tabs.await(() -> list.getVisibility() == View.GONE && "Pictures/".equals(FakeMediaStore.pathOf(3)));

        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Pictures/", FakeMediaStore.pathOf(1));
    }
}
