package hb;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Screen sizes. */
public class ScreenUtils {
    public static class ScreenInfo {
        public int width;
        public int height;
    }

    public static int getRealHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static ScreenInfo getScreenInfo(Activity activity) {
        DisplayMetrics dm = getDisplayMetrics(activity.getWindowManager());
        ScreenInfo info = new ScreenInfo();
        info.width = dm.widthPixels;
        info.height = dm.heightPixels;
        return info;
    }

    public static ScreenInfo getScreenMetrics(Activity activity) {
        return getScreenInfo(activity);
    }

    public static DisplayMetrics getDisplayMetrics(WindowManager wm) {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
