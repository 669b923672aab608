/*
 * Draws a source bitmap through a shader onto a new ARGB_8888 bitmap of the same size, clipped to
 * a rounded rectangle; transform just forwards to toRounded.
 */
package com.pelrelio.myutil;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Bitmaps with rounded corners; always a new bitmap, so callers may recycle the source. */
public class BitmapUtil {
    public static Bitmap transform(Bitmap src) {
        return toRounded(src);
    }

    public static Bitmap toRounded(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is a sixteenth of the shorter side, so a 320 by 240 bitmap gets 15-pixel
        // corners.
        float r = Math.min(src.getWidth(), src.getHeight()) / 16f;
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), r, r, paint);
        return out;
    }
}
