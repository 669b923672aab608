package timeline;

import android.text.format.Time;

/**
 * The centre reached a span with no recordings loaded yet: the listener loads [begin, end].
 */
public interface OnEnterNoSignZoneListener {
    void onEnterNoSignZone(Time begin, Time end);
}
