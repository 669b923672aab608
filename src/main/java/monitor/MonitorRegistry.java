package monitor;

import java.util.HashMap;
import java.util.Map;

/** The app's monitors by tag ("TAG_DEV_MONITOR", "TAG_Media_MONITOR"...), for screens that share one. */
public class MonitorRegistry {
    private static final Map<String, Object> monitors = new HashMap<>();

    public static synchronized Object get(String tag) {
        return monitors.get(tag);
    }

    public static synchronized void register(String tag, Object monitor) {
        monitors.put(tag, monitor);
    }

    public static synchronized void remove(String tag) {
        monitors.remove(tag);
    }
}
