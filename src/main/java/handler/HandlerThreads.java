package handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Makes worker handlers, each on a HandlerThread of its own, that drop messages once their owner
 * is no longer alive.
 */
public class HandlerThreads {

    public interface WorkCallback {
        boolean handleMessage2(Object looperOrTag, Message msg);
    }

    public static Handler create(AliveCheck owner) {
        return createWithCallback(owner, null);
    }

    public static Handler createWithCallback(final AliveCheck owner, final WorkCallback callback) {
        HandlerThread thread = new HandlerThread("WorkHandler-" + owner.getClass().getSimpleName());
        thread.start();
        return new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!owner.isAlive()) {
                    return true;
                }
                return callback != null && callback.handleMessage2(owner, msg);
            }
        });
    }
}
