/*
 * An image view that clips everything it draws to a rounded rectangle covering the whole view.
 */
package com.pelrelio.widget.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view with rounded corners. */
public class RoundImgView extends AppCompatImageView {
    private final Path path = new Path();

    public RoundImgView(Context context) {
        super(context);
    }

    public RoundImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius scales with the shorter side: a 320x160 view gets 160/16 = 10 px
        // corners.
        float r = Math.min(getWidth(), getHeight()) / 16f;
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image inside the rounded outline. The Path field
        // is reset and reused on every draw.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
