package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAlarm;

import java.util.List;

public interface IAlarmDao {
    void insert(DbXmAlarm alarm);

    // alarm tab: read side
    /** Newest begin time (seconds) of the camera's alarms within [startSec, endSec]; 0 when there is none. */
    long queryLatestTimeByCameraId(int userId, int cameraId, long startSec, long endSec);

    /** The camera's alarms that begin within [startSec, endSec], oldest first. */
    List<DbXmAlarm> query(int userId, int cameraId, long startSec, long endSec);

    void remove(List<DbXmAlarm> alarms);
}
