package u7;

import android.content.Context;

/** How many of a user's cameras have cloud storage, kept in preferences. */
public class CloudDeviceCounter {
    public static void saveCount(Context context, int userId, int count) {
        context.getSharedPreferences("cloud_devices", Context.MODE_PRIVATE).edit()
                .putInt("count_" + userId, count).apply();
    }
}
