package r7;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.model.CloudGuideLocalDataBean;
import com.pelrelio.myutil.AppContextHolder;

/** The cloud guide's data per user, kept in preferences. */
public class GuideDataStore {
    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("cloud_guide", Context.MODE_PRIVATE);
    }

    /** The user's data, or null when none was saved. */
    public static CloudGuideLocalDataBean get(int userId) {
        SharedPreferences p = prefs();
        if (!p.contains("popup_" + userId)) {
            return null;
        }
        CloudGuideLocalDataBean bean = new CloudGuideLocalDataBean();
        bean.setPopupCount(p.getInt("popup_" + userId, 0));
        return bean;
    }

    public static void save(int userId, CloudGuideLocalDataBean bean) {
        prefs().edit().putInt("popup_" + userId, bean.getPopupCount()).apply();
    }
}
