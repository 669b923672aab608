/*
 * Draws evenly spaced vertical bars along a sine curve whose amplitude scales with the last volume
 * given. Both setters post a redraw, so they can run off the UI thread.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave whose height follows the talk volume (dB, 0..100).
 */
public class TalkWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Volatile, so onDraw on the UI thread sees writes made from other threads.
     */
    private volatile int volume;

    public TalkWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }

    /**
     * May be called from any thread.
     */
    public void updateVolume(int db) {
        // Clamped, so -5 becomes 0 and 130 becomes 100, and a bar never exceeds the view's height.
        volume = Math.max(0, Math.min(100, db));
        postInvalidate();
    }

    public int getVolume() {
        return volume;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        float amp = mid * volume / 100f;
        int w = getWidth();
        for (int x = 0; x < w; x += 8) {
            // With height 200 and volume 50, amp is 50; near x=19 the sine is about 1, giving a
            // bar of about 100 px.
            float y = (float) (amp * Math.sin(x / 12.0));
            canvas.drawLine(x, mid - y, x, mid + y, paint);
        }
    }
}
