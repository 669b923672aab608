package activitystack;

import android.app.Activity;

import com.pelrelio.myutil.AppContextHolder;

/** The app's open activities. */
public class ActivityStack {
    /** Closes every open activity except the given one. */
    public static void clear(Activity keep) {
        AppContextHolder.getInstance().finishAllExcept(keep);
    }
}
