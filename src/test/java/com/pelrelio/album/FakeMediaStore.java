/*
 * Stands in for the phone's media store. Tests fill a static list with add and read it back with
 * pathOf, while the app reaches the same rows through query, update and insert. A query selects
 * either by id, taken from the URI's last segment, or by relative path when that segment is
 * "file", and returns rows newest first. A move shows up as a changed relative path, because
 * update rewrites only that column and delete removes nothing.
 */
package com.pelrelio.album;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The phone's media store for tests: rows of id, mime, time taken, relative path and file path. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Shared by every instance and every test; AlbumTabTest clears it in setUp. Each row is {id,
     * mime, time taken, relative path, file path}.
     */
    public static final List<Object[]> rows = new ArrayList<>();

    static void add(long id, String mime, long taken, String relativePath) {
        // The file path is "/sdcard/", then the relative path, then the id.
        rows.add(new Object[]{id, mime, taken, relativePath, "/sdcard/" + relativePath + id});
    }

    /**
     * Returns the relative path, not the file path, of the first row with this id, or null when no
     * row has it.
     */
    static String pathOf(long id) {
        for (Object[] r : rows) {
            if ((long) r[0] == id) {
                return (String) r[3];
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        // A URI ending in anything other than "file" is read as an item URI, whose last segment
        // must parse as a numeric id.
        boolean byId = !uri.getLastPathSegment().equals("file");
        List<Object[]> hits = new ArrayList<>();
        for (Object[] r : rows) {
            // Path queries compare only against args[0] and ignore the selection text, so args
            // must carry the path.
            if (byId ? (long) r[0] == ContentUris.parseId(uri) : r[3].equals(args[0])) {
                hits.add(r);
            }
        }
        // Sorts descending by time taken, so the newest row comes first.
        hits.sort((a, b) -> Long.compare((long) b[2], (long) a[2]));
        for (Object[] r : hits) {
            Object[] out = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID: out[i] = r[0]; break;
                    case MediaStore.MediaColumns.MIME_TYPE: out[i] = r[1]; break;
                    case MediaStore.MediaColumns.DATE_TAKEN: out[i] = r[2]; break;
                    // Any column not named above receives the row's file path.
                    default: out[i] = r[4];
                }
            }
            c.addRow(out);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        for (Object[] r : rows) {
            if ((long) r[0] == ContentUris.parseId(uri)) {
                // Only the relative path is taken from the values; if that key is missing, the
                // path becomes null.
                r[3] = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 100 plus the current row count, so with three rows the next id is 103.
        long id = 100 + rows.size();
        add(id, values.getAsString(MediaStore.MediaColumns.MIME_TYPE),
                values.getAsLong(MediaStore.MediaColumns.DATE_TAKEN), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Uri row = ContentUris.withAppendedId(uri, id);
        // Registers a ByteArrayOutputStream for the new row's URI, so opening that URI for writing
        // through the resolver succeeds; whatever is written stays in memory.
        shadowOf(getContext().getContentResolver()).registerOutputStream(row, new ByteArrayOutputStream());
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Rows are never removed here.
        return 0;
    }
}
