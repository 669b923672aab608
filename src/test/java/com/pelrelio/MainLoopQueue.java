package com.pelrelio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test harness (robolectric.properties): under Robolectric's PAUSED looper the test thread drives the main
 * looper (idle(), idleFor()), so a nested Looper.loop() on the main thread, as PelrelioApplication's crash
 * handler posts, would wait on the main queue for good. Here the main queue's next() on the main thread (only
 * Looper.loop() asks for it there; Robolectric takes messages without it) answers "quit", and the loop returns
 * at once. ShadowPausedLooper is final, so the queue's shadow is the one extended.
 */
@Implements(value = MessageQueue.class, isInAndroidSdk = false)
public class MainLoopQueue extends ShadowPausedMessageQueue {

    @RealObject
    private MessageQueue queue;

    @Implementation
    protected Message next() {
        Looper main = Looper.getMainLooper();
        if (main != null && queue == main.getQueue() && Thread.currentThread() == main.getThread()) {
            return null;
        }
        return reflector(Queue.class, queue).next();
    }

    @ForType(MessageQueue.class)
    interface Queue {
        @Direct
        Message next();
    }
}
