/*
 * Draws a light gray full ring, then a blue arc starting at the top whose sweep is progress/max of
 * a full turn. Each setter stores its value and asks for a redraw through postInvalidate.
 */
package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with progress/max; reversed, it shows the part still left (a countdown).
 */
public class PwRoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private boolean reverse;

    public PwRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An 8 px inset keeps the 12 px stroke, which extends 6 px on each side of the path,
        // inside the view. A 200x150 view gives r = 75 - 8 = 67.
        float r = Math.min(getWidth(), getHeight()) / 2f - 8;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        // A max of zero or below draws no arc instead of dividing by zero. Progress 25 of 100
        // sweeps 90 degrees.
        float sweep = max <= 0 ? 0 : 360f * progress / max;
        paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        // An angle of -90 starts the arc at 12 o'clock; when reversed, the negative sweep runs
        // counterclockwise.
        canvas.drawArc(oval, -90, reverse ? -sweep : sweep, false, paint);
    }
}
