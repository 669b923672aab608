/*
 * Every method except log ends in the private toast(Context, CharSequence, int). Resource ids go
 * through res, which reads the text with getText, and strings go straight in. toast runs at once
 * on the main thread and otherwise posts to a main-looper Handler, because a Toast must be shown
 * from a looper thread. A null context or null text shows nothing. Each show name gives a short
 * toast, except showToastLong and showLong, which give a long one; log writes to Logger and
 * ignores the context.
 */
package hb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import logging.Logger;

/** Short messages to the user (toasts), shown on the main thread; every name the app calls them by. */
public class BindLogger {
    private static void toast(final Context ctx, final CharSequence text, final int length) {
        if (ctx == null || text == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext(), text, length).show();
            }
        };
        // Comparing the loopers tells whether this is the main thread. From any other thread the
        // toast is only posted, so it appears later, after the caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static void res(Context ctx, int resId, int length) {
        if (ctx != null) {
            // getText keeps any styling in the string resource, whereas getString would drop it.
            toast(ctx, ctx.getText(resId), length);
        }
    }

    public static void show(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_LONG);
    }

    public static void showLong(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_LONG);
    }

    public static void showShort(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showInfoToast(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showNotice(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showWarning(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showTip(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showPrompt(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void toast(Context ctx, int resId) {
        res(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context ctx, String text) {
        toast(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(Context ctx, String text) {
        toast(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context ctx, String text) {
        toast(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void showMessageText(Context ctx, String text) {
        toast(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void log(Context ctx, String text) {
        Logger.log("BindLogger", text);
    }
}
