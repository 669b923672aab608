/*
 * Checks the alarm DAO against the app's database. The latest-time query and the range query must
 * count only rows of the given user and camera whose begin time lies in the range, and remove must
 * delete only the rows passed to it.
 */
package com.pelrelio.db;

import static org.junit.Assert.assertEquals;

import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The alarm tab's reads on the table the start's handleAlarm writes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDaoTest {

    /**
     * Builds an alarm of type 3 that ends ten units after its begin time.
     */
    private static DbXmAlarm alarm(int user, int camera, long begin) {
        DbXmAlarm a = new DbXmAlarm();
        a.setClientId(user);
        a.setCameraId(camera);
        a.setAlarmType(3);
        a.setBeginTime(begin);
        a.setEndTime(begin + 10);
        return a;
    }

    @Test
    public void latestAndDayQueriesKeepToUserCameraAndBounds_removeDeletesExactRows() {
        IAlarmDao dao = DbManager.getAlarmDao(RuntimeEnvironment.getApplication());
        // With no rows, the latest time comes back as 0.
        assertEquals(0L, dao.queryLatestTimeByCameraId(1, 5, 0, 1000));
        dao.insert(alarm(1, 5, 100));
        dao.insert(alarm(1, 5, 300));
        dao.insert(alarm(1, 5, 2000));   // after the day
        dao.insert(alarm(1, 6, 500));    // other camera
        dao.insert(alarm(2, 5, 600));    // other user
        // Of the five rows, only those at 100 and 300 match user 1, camera 5 and the range 0 to
        // 1000, so the latest is 300.
        assertEquals(300L, dao.queryLatestTimeByCameraId(1, 5, 0, 1000));
        List<DbXmAlarm> day = dao.query(1, 5, 0, 1000);
        assertEquals(2, day.size());
        // The range query returns its rows earliest first.
        assertEquals(100L, day.get(0).getBeginTime());
        assertEquals(3, day.get(1).getAlarmType());

        // Removing the row at 300 leaves 100 as the latest, and camera 6's row is untouched.
        dao.remove(Collections.singletonList(day.get(1)));
        assertEquals(100L, dao.queryLatestTimeByCameraId(1, 5, 0, 1000));
        assertEquals(1, dao.query(1, 6, 0, 1000).size());
    }
}
