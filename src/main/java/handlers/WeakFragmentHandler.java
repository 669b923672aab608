package handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that keeps its owner weakly and hands each message on while the owner is alive,
 * through the chained hooks handleMessage(T, Message) -> onHandleMessage -> safeHandleMessage.
 */
public class WeakFragmentHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakFragmentHandler(T owner) {
        this.owner = new WeakReference<>(owner);
    }

    public WeakFragmentHandler(T owner, Looper looper) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = owner.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }

    public void handleMessage(T t, Message msg) {
        onHandleMessage(t, msg);
    }

    public void onHandleMessage(T t, Message msg) {
        safeHandleMessage(t, msg);
    }

    public void safeHandleMessage(T t, Message msg) {
    }
}
