/*
 * Owns one SQLite helper for the process, creates the alarm and new_alarm tables on first open,
 * and hands out DAOs that wrap the shared writable database. Callers use the static getters, which
 * build the helper lazily. A DAO can be created on each call because every DAO uses the one
 * database object that the helper keeps open.
 */
package com.pelrelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.dao.impl.AlarmDao;
import com.pelrelio.db.dao.impl.NewAlarmDao;

/**
 * The app's SQLite database (alarms) and its DAOs.
 */
public class DbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "pelrelio.db";
    private static final int DB_VERSION = 1;
    private static DbManager instance;

    private DbManager(Context context) {
        // Keeping only the application context lets the single instance outlive whichever activity
        // first asked for it.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    public static IAlarmDao getAlarmDao(Context context) {
        return new AlarmDao(getDatabase(context));
    }

    public static INewAlarmDao getNewAlarmDao(Context context) {
        return new NewAlarmDao(getDatabase(context));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, client_id INTEGER, camera_id INTEGER,"
                + " device_id TEXT, record_id TEXT, alarm_type INTEGER, alarm_code INTEGER, alarm_mode INTEGER,"
                + " ccid TEXT, tf_state INTEGER, begin_time INTEGER, end_time INTEGER)");
        // The index covers the account, camera and begin-time filter that AlarmDao's range queries
        // and their ordering use.
        db.execSQL("CREATE INDEX alarm_camera ON alarm (client_id, camera_id, begin_time)");
        db.execSQL("CREATE TABLE new_alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, camera_id INTEGER,"
                + " record_id TEXT, begin_time INTEGER, end_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // rest area: the log table read by XmLogProvider
    public static com.pelrelio.db.dao.idao.ILogDao getLogDao(Context context) {
        // tb_log is not made in onCreate; LogDao's constructor creates it if it is missing, so the
        // table appears on first use.
        return new com.pelrelio.db.dao.impl.LogDao(getDatabase(context));
    }

    // device list area
    /** Forgets a deleted camera's alarms (client_id / user_id is the account). */
    public void removeByDeviceId(int userId, int cameraId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(userId), String.valueOf(cameraId)};
        // Both deletes take the same two arguments, the account then the camera. They are matched
        // to client_id in one table and user_id in the other, and the two deletes do not run
        // inside a transaction.
        db.delete("alarm", "client_id = ? AND camera_id = ?", args);
        db.delete("new_alarm", "user_id = ? AND camera_id = ?", args);
    }
}
