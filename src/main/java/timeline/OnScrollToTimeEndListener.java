package timeline;

import android.text.format.Time;

/**
 * A drag or tap on the ruler ended at this centre time.
 */
public interface OnScrollToTimeEndListener {
    void onScrollToTimeEnd(Time centre);
}
