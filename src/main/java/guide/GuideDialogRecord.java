package guide;

import java.util.HashMap;
import java.util.Map;

/**
 * When a guide dialog was last shown, per user and camera.
 */
public class GuideDialogRecord {

    private static final Map<String, Long> records = new HashMap<>();

    public static void record(int userId, int cameraId, long timeMillis) {
        records.put(userId + "_" + cameraId, timeMillis);
    }
}
