package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Image loading on Glide: with(..).load(..).into(view).
 */
public class ImageLoader {

    public static Builder with(Context context, Bitmap.Config config) {
        return new Builder(context, config);
    }

    public static class Builder {
        private final Context context;
        private final Bitmap.Config config;
        private File file;

        Builder(Context context, Bitmap.Config config) {
            this.context = context;
            this.config = config;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public void into(ImageView view) {
            DecodeFormat format = config == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888;
            Glide.with(context).asBitmap().load(file).apply(new RequestOptions().format(format)).into(view);
        }
    }
}
