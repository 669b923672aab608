package transition;

import android.app.Activity;
import android.content.Context;

/** The slide animation between the app's screens. */
public class ActivityTransition {
    /** After starting the next screen: it slides in from the right. */
    public static void applyTransition(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    public static void transitionCurrent2Next(Context context) {
        applyTransition(context);
    }

    public static void open(Context context) {
        applyTransition(context);
    }

    public static void start(Context context) {
        applyTransition(context);
    }

    /** When finishing a screen. */
    public static void finishTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
