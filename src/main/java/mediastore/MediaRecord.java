package mediastore;

import android.net.Uri;

/**
 * One row of the MediaStore: id, content uri, mime type and the time it was taken (ms).
 */
public class MediaRecord {
    private final long id;
    private final Uri uri;
    private final String mimeType;
    private final long time;

    MediaRecord(long id, Uri uri, String mimeType, long time) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getTime() {
        return time;
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
