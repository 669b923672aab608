package timeline;

import android.graphics.RectF;

/**
 * A recording is drawn wholly on screen; returning true stops further calls.
 */
public interface OnFirstTimeRectDrawedListener {
    boolean onFirstTimeRectDrawed(RectF screenRect, TimeRect rect);
}
