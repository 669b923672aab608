package mediastore;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app's photos and videos from the MediaStore by their relative path, and hands a file
 * over to the phone's gallery folders.
 */
public class MediaStoreHelper {

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * The rows whose relative path is the given one (e.g. "app/user/"), newest first. A missing
     * provider gives an empty list.
     */
    public static List<MediaRecord> query(Context context, String relativePath) {
        List<MediaRecord> records = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_TAKEN};
        Cursor cursor = context.getContentResolver().query(filesUri(), projection,
                MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{relativePath},
                MediaStore.MediaColumns.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return records;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String mime = cursor.getString(1);
                records.add(new MediaRecord(id, contentUri(id, mime), mime, cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Moves the file into the gallery: pictures to Pictures/, videos to Movies/. It then no longer
     * lies under the app's folder.
     */
    public static void insertIntoGallery(Context context, long id, String mimeType) {
        ContentValues values = new ContentValues();
        boolean video = mimeType != null && mimeType.startsWith("video/");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/");
        context.getContentResolver().update(ContentUris.withAppendedId(filesUri(), id), values, null, null);
    }

    /**
     * Copies a saved file into the MediaStore under the given relative path (e.g. "app/user/"), taken
     * when the file was written. A copy that fails leaves no row behind.
     */
    public static void insert(Context context, File file, String mimeType, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        Uri uri = context.getContentResolver().insert(filesUri(), values);
        if (uri == null) {
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            FileUtils.copy(in, out);
        } catch (IOException e) {
            context.getContentResolver().delete(uri, null, null);
        }
    }

    private static Uri contentUri(long id, String mime) {
        Uri base = mime != null && mime.startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(base, id);
    }
}
