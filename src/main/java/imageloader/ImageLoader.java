/*
 * A Builder from with records one image source and its display options; nothing loads until into
 * turns them into Glide RequestOptions and starts a bitmap request into the view. The source is
 * picked in a fixed order, resource id first, then processor, then file, no matter which setter
 * ran last. A transformation is wrapped in GlideTransformation, which hands it a mutable copy of
 * the decoded bitmap.
 */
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

    public static Builder with(Context context) {
        // Decodes in ARGB_8888; with(context, RGB_565) uses half the memory per pixel but has no
        // alpha.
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
        /**
         * Held weakly, so once the processor is collected, into loads a null model.
         */
        private java.lang.ref.WeakReference<ImageProcessor> processor;
        private Object[] params;
        private android.graphics.drawable.Drawable placeholder;
        private int errorRes;
        private boolean centerCrop;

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

        /** The processor makes the bitmap from the parameters when the image is loaded. */
        public Builder loadProcessed(java.lang.ref.WeakReference<ImageProcessor> processor, Object... params) {
            this.processor = processor;
            this.params = params;
            return this;
        }

        public Builder placeholder(android.graphics.drawable.Drawable drawable) {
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

        public void into(ImageView view) {
            DecodeFormat format = config == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888;
            RequestOptions options = new RequestOptions().format(format);
            if (placeholder != null) {
                options = options.placeholder(placeholder);
            }
            // A value of 0 means no error image, since 0 is never a valid resource id.
            if (errorRes != 0) {
                options = options.error(errorRes);
            }
            if (centerCrop) {
                options = options.centerCrop();
            }
            if (transformation != null) {
                options = options.transform(new GlideTransformation(transformation));
            }
            // Example: after loadResource(id) and load(file), the resource is shown; with no
            // source set, the model stays null.
            Object model = file;
            if (resource != 0) {
                model = resource;
            } else if (processor != null) {
                ImageProcessor p = processor.get();
                // process runs here on the calling thread, inside into, before Glide gets the
                // result.
                model = p == null ? null : p.process(params);
            }
            Glide.with(context).asBitmap().load(model).apply(options).into(view);
        }

        // alarm tab
        private BitmapTransformation transformation;

        public Builder transform(BitmapTransformation transformation) {
            this.transformation = transformation;
            return this;
        }
    }

    /** Runs a BitmapTransformation on a copy of Glide's bitmap (the transformation may recycle it). */
    static final class GlideTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
        private final BitmapTransformation transformation;

        GlideTransformation(BitmapTransformation transformation) {
            this.transformation = transformation;
        }

        @Override
        protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform,
                int outWidth, int outHeight) {
            // getConfig can return null, and ARGB_8888 is used then. The copy is mutable, so the
            // transformation may draw on it or recycle it without touching the bitmap Glide owns.
            Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
            return transformation.transform(toTransform.copy(config, true));
        }

        @Override
        public void updateDiskCacheKey(java.security.MessageDigest messageDigest) {
            // The fixed prefix plus the transformation's key keeps transformed results apart in
            // the disk cache; two transformations with the same key share a cache entry.
            messageDigest.update(("alarm-transform" + transformation.key()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
