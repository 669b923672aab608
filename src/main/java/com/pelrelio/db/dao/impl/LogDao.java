package com.pelrelio.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.pelrelio.db.dao.idao.ILogDao;

/**
 * Keeps the log table tb_log in the app's database.
 */
public class LogDao implements ILogDao {

    public LogDao(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_log (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER,"
                + " tag TEXT, content TEXT)");
    }
}
