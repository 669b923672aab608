/*
 * Exposes the tb_log table of the app database through a ContentProvider under authority
 * com.ipc360pro.provider.log. The URI "tb_log" (match code 2) addresses the whole table and
 * "tb_log/#" (code 1) a single row. For code 1, query, delete and update add an "id=<n>"
 * condition. Each call fetches the database from DbManager. Successful mutations notify observers
 * of the affected URI, and query, delete and update catch exceptions and return null or 0.
 */
package com.pelrelio.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelrelio.db.DbManager;
import com.pelrelio.db.dao.idao.ILogDao;
import com.xmcamera.utils.log.XmLogger;

public class XmLogProvider extends ContentProvider {
    public static final Uri LOG_URI = Uri.parse("content://com.ipc360pro.provider.log/tb_log");
    /**
     * URIs that match neither pattern get UriMatcher.NO_MATCH.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.ipc360pro.provider.log", "tb_log", 2);
        URI_MATCHER.addURI("com.ipc360pro.provider.log", "tb_log/#", 1);
    }

    private ILogDao logDao;

    @Override
    public String getType(Uri uri) {
        // Code 1 is one log row and code 2 a set of rows; unmatched URIs have no type.
        switch (URI_MATCHER.match(uri)) {
        case 1:
            return "vnd.android.cursor.item/xmlog";
        case 2:
            return "vnd.android.cursor.dir/xmlog";
        default:
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        logDao = DbManager.getLogDao(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        XmLogger.info("UploadJsonLog", "===query begin====");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("tb_log");
        // Strict mode has the builder run extra checks on the caller's selection before querying.
        qb.setStrict(true);
        switch (URI_MATCHER.match(uri)) {
        case 1:
            qb.appendWhere("id=" + uri.getPathSegments().get(1));
            break;
        }
        Cursor c = null;
        try {
            SQLiteDatabase mDb = DbManager.getDatabase(getContext());
            XmLogger.info("UploadJsonLog", "======query==== "+uri+" mDb "+mDb+" "+selection+" "+selectionArgs +" "+sortOrder);
            c = qb.query(mDb, projection, selection, selectionArgs, null,
                    null, sortOrder);
            XmLogger.info("UploadJsonLog", "======query==== "+c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count=0;
        SQLiteDatabase mDb = DbManager.getDatabase(getContext());
        String whereClause;
        switch (URI_MATCHER.match(uri)) {
        case 1:
            String id = uri.getPathSegments().get(1);
            // Example: tb_log/5 with selection "level=?" becomes "id=5 AND (level=?)".
            whereClause = "id=" + id + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ")"));
            break;
        default:
            whereClause = selection;
        }

        // "1" matches every row, like null, and also makes SQLiteDatabase.delete return the number
        // of deleted rows.
        if (whereClause == null) {
            whereClause = "1";
        }
        try {
            count = mDb.delete("tb_log", whereClause, selectionArgs);
            XmLogger.info("UploadJsonLog", "======delete==== "+uri+" mDb "+mDb+" "+whereClause+" "+selectionArgs +" deletecount:"+count);
            ContentResolver resolver = getContext().getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase mDb = DbManager.getDatabase(getContext());
        // The URI is not matched here, so any URI inserts into tb_log. insert returns -1 on
        // failure, and no notification is sent in that case.
        long totalId = mDb.insert("tb_log", null, values);
        if (totalId > -1) {
            Uri insert_uri = ContentUris.withAppendedId(LOG_URI, totalId);
            ContentResolver resolver = getContext().getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(insert_uri, null);
            }
            return insert_uri;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count=0;
        SQLiteDatabase mDb = DbManager.getDatabase(getContext());
        String whereClause;
        switch (URI_MATCHER.match(uri)) {
        case 1:
            String id = uri.getPathSegments().get(1);
            // Builds the same id-plus-selection clause as delete.
            whereClause = "id=" + id + (TextUtils.isEmpty(selection)
                    ? "" : (" AND (" + selection + ")"));
            break;
        default:
            whereClause = selection;
        }
        try {
            count = mDb.update("tb_log", values, whereClause, selectionArgs);
            ContentResolver resolver = getContext().getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
