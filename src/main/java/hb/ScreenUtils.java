/*
 * Reads display sizes in pixels from a window manager's default display. getRealHeight uses
 * getRealMetrics, which counts the whole screen, while getScreenInfo and getScreenMetrics use
 * getMetrics, which can leave out system bars such as the navigation bar.
 */
package hb;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size helpers.
 */
public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // device list area
    public static class ScreenInfo {
        /**
         * Copied from widthPixels and heightPixels, so width and height swap when the orientation
         * changes.
         */
        public int width;
        public int height;
    }

    public static int getRealHeight(android.app.Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static ScreenInfo getScreenInfo(android.app.Activity activity) {
        DisplayMetrics dm = getDisplayMetrics(activity.getWindowManager());
        ScreenInfo info = new ScreenInfo();
        info.width = dm.widthPixels;
        info.height = dm.heightPixels;
        return info;
    }
    // play area
    /** The activity's display size. */
    public static ScreenInfo getScreenMetrics(android.app.Activity activity) {
        return getScreenInfo(activity);
    }
}
