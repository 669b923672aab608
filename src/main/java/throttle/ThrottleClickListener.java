package throttle;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one tap per half second, so a double tap opens a screen only once.
 */
public abstract class ThrottleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long lastClick = -INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onThrottleClick(v);
    }

    public abstract void onThrottleClick(View v);
}
