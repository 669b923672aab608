package com.pelrelio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMessageQueue;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test harness (robolectric.properties): Robolectric's LEGACY message queue, taking its two locks in one
 * order. The main thread runs posted messages holding the scheduler and then locks the queue; a worker
 * removing messages locked the queue and then, recycling them, the scheduler, and the two waited on each
 * other for good. Here a removal from a queue holding messages locks the scheduler first too.
 */
@Implements(value = MessageQueue.class, isInAndroidSdk = false)
public class LockOrderedMessageQueue extends ShadowLegacyMessageQueue {

    @RealObject
    private MessageQueue queue;

    /** The scheduler only where a removal may recycle a message (and so lock it): an empty queue keeps its own lock. */
    private Object lock() {
        return getScheduler() == null || getHead() == null ? queue : getScheduler();
    }

    @Implementation
    protected void removeMessages(Handler h, int what, Object object) {
        synchronized (lock()) {
            reflector(Queue.class, queue).removeMessages(h, what, object);
        }
    }

    @Implementation
    protected void removeEqualMessages(Handler h, int what, Object object) {
        synchronized (lock()) {
            reflector(Queue.class, queue).removeEqualMessages(h, what, object);
        }
    }

    @Implementation
    protected void removeMessages(Handler h, Runnable r, Object object) {
        synchronized (lock()) {
            reflector(Queue.class, queue).removeMessages(h, r, object);
        }
    }

    @Implementation
    protected void removeEqualMessages(Handler h, Runnable r, Object object) {
        synchronized (lock()) {
            reflector(Queue.class, queue).removeEqualMessages(h, r, object);
        }
    }

    @Implementation
    protected void removeCallbacksAndMessages(Handler h, Object object) {
        synchronized (lock()) {
            reflector(Queue.class, queue).removeCallbacksAndMessages(h, object);
        }
    }

    @Implementation
    protected void removeCallbacksAndEqualMessages(Handler h, Object object) {
        synchronized (lock()) {
            reflector(Queue.class, queue).removeCallbacksAndEqualMessages(h, object);
        }
    }

    @Implementation
    protected void quit(boolean safe) {
        synchronized (lock()) {
            reflector(Queue.class, queue).quit(safe);
        }
    }

    @ForType(MessageQueue.class)
    interface Queue {
        @Direct
        void removeMessages(Handler h, int what, Object object);

        @Direct
        void removeEqualMessages(Handler h, int what, Object object);

        @Direct
        void removeMessages(Handler h, Runnable r, Object object);

        @Direct
        void removeEqualMessages(Handler h, Runnable r, Object object);

        @Direct
        void removeCallbacksAndMessages(Handler h, Object object);

        @Direct
        void removeCallbacksAndEqualMessages(Handler h, Object object);

        @Direct
        void quit(boolean safe);
    }
}
