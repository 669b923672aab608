package hb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; posted to the main looper, so callers may be on any thread.
 */
public class BindLogger {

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
