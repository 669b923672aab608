package imageloader;

import android.graphics.Bitmap;

/** Makes the bitmap to show from the loader's parameters. */
public interface ImageProcessor {
    Bitmap process(Object... params);
}
