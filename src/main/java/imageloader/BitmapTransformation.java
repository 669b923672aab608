package imageloader;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap before it is shown; transform may recycle its argument, it gets its own copy.
 */
public interface BitmapTransformation {
    Bitmap transform(Bitmap source);

    String key();
}
