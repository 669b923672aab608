package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

/** Loads an image (a file, a resource or a processor's bitmap) into an ImageView, with placeholder and error. */
public class ImageLoader {
    public static Builder with(Context context) {
        return new Builder(context, Bitmap.Config.ARGB_8888);
    }

    public static Builder with(Context context, Bitmap.Config config) {
        return new Builder(context, config);
    }

    public static class Builder {
        private final Context context;
        private final Bitmap.Config config;
        private File file;
        private int resource;
        private WeakReference<ImageProcessor> processor;
        private Object[] params;
        private Drawable placeholder;
        private int errorRes;
        private boolean centerCrop;
        private BitmapTransformation transformation;

        Builder(Context context, Bitmap.Config config) {
            this.context = context;
            this.config = config;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder loadFile(File file) {
            return load(file);
        }

        public Builder loadResource(int resId) {
            this.resource = resId;
            return this;
        }

        public Builder loadProcessed(WeakReference<ImageProcessor> processor, Object... params) {
            this.processor = processor;
            this.params = params;
            return this;
        }

        public Builder placeholder(Drawable drawable) {
            this.placeholder = drawable;
            return this;
        }

        public Builder error(int resId) {
            this.errorRes = resId;
            return this;
        }

        public Builder centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public Builder transform(BitmapTransformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public void into(ImageView view) {
            if (centerCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (placeholder != null) {
                view.setImageDrawable(placeholder);
            }
            if (resource != 0) {
                view.setImageResource(resource);
                return;
            }
            Bitmap bitmap = null;
            try {
                if (file != null && file.isFile()) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inPreferredConfig = config;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
                } else if (processor != null && processor.get() != null) {
                    bitmap = processor.get().process(params);
                }
                if (bitmap != null && transformation != null) {
                    bitmap = transformation.transform(bitmap);
                }
            } catch (RuntimeException e) {
                bitmap = null;
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else if (errorRes != 0) {
                view.setImageResource(errorRes);
            }
        }
    }
}
