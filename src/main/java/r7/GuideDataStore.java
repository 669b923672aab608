package r7;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.pelrelio.myutil.AppContextHolder;

/**
 * Keeps each user's cloud-guide counters in shared preferences, as JSON.
 */
public class GuideDataStore {

    private static final String PREFS = "cloud_guide";

    /**
     * Returns null when nothing was saved for this user.
     */
    public static CloudGuideLocalDataBean load(int userId) {
        String json = prefs().getString(String.valueOf(userId), null);
        return json == null ? null : new Gson().fromJson(json, CloudGuideLocalDataBean.class);
    }

    public static void save(int userId, CloudGuideLocalDataBean bean) {
        prefs().edit().putString(String.valueOf(userId), new Gson().toJson(bean)).apply();
    }

    private static android.content.SharedPreferences prefs() {
        return AppContextHolder.instance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // device list area
    public static CloudGuideLocalDataBean get(int userId) {
        return load(userId);
    }
}
