package timeline;

import android.text.format.Time;

/**
 * The centre settled in a gap between recordings.
 */
public interface OnEnterNoFilePointListener {
    void onNoFile(Time centre);
}
