package hb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages to the user during binding; may be called from any thread.
 */
public class BindLogger {

    public static void log(final Context ctx, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessage(Context ctx, String text) {
        log(ctx, text);
    }

    public static void show(final Context ctx, final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toast(Context ctx, int resId) {
        show(ctx, resId);
    }
}
