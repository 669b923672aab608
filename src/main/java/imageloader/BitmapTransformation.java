package imageloader;

import android.graphics.Bitmap;

/** Changes a loaded bitmap before it is shown. */
public interface BitmapTransformation {
    String key();

    Bitmap transform(Bitmap source);
}
