package monitor;

import android.content.Context;

import com.pelrelio.model.MdMediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Holds the album's media grouped by day; observers hear when another screen changes them.
 */
public class MediaMonitor extends Observable {
    private final HashMap<String, ArrayList<MdMediaInfo>> groups;

    public MediaMonitor(HashMap<String, ArrayList<MdMediaInfo>> groups, Context context) {
        this.groups = groups;
    }

    public HashMap<String, ArrayList<MdMediaInfo>> getGroups() {
        return groups;
    }
}
