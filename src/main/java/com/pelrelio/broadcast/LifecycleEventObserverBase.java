/*
 * Turns androidx lifecycle events into one overridable no-op hook per event, so a subclass
 * overrides only the hooks it needs. Each event goes to its matching hook. When the owner's simple
 * class name starts with "Fragment", the event is logged first, tagged with that name and the
 * owner's hash code.
 */
package com.pelrelio.broadcast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import logging.Logger;

public abstract class LifecycleEventObserverBase implements LifecycleEventObserver {

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {

        // The tag is the hex hashCode, not a digest: an owner of class FragmentA with hash 255 is
        // tagged FragmentA@0xff. A class such as HomeFragment does not start with "Fragment", so
        // its events are not logged.
        String hashStringMd5 = "@0x" + Integer.toHexString(source.hashCode());
        String newName = source.getClass().getSimpleName() + hashStringMd5;
        boolean isFragment = newName.startsWith("Fragment");
        switch (event) {
            case ON_CREATE:
                if (isFragment) {
                    Logger.infoFormat("[Lifecycle]%s:onCreated", newName);
                }
                onCreated();
                break;
            case ON_START:
                if (isFragment) {
                    Logger.infoFormat("[Lifecycle]%s:onStarted", newName);
                }
                onStarted();
                break;
            case ON_RESUME:
                if (isFragment) {
                    Logger.infoFormat("[Lifecycle]%s:onResumed", newName);
                }
                onResumed();
                break;
            case ON_PAUSE:
                if (isFragment) {
                    Logger.infoFormat("[Lifecycle]%s:onPaused", newName);
                }
                onPaused();
                break;
            case ON_STOP:
                if (isFragment) {
                    Logger.infoFormat("[Lifecycle]%s:onStopped", newName);
                }
                onStopped();
                break;
            case ON_DESTROY:
                if (isFragment) {
                    Logger.infoFormat("[Lifecycle]%s:onDestroyed", newName);
                }
                onDestroyed();
                break;
            // ON_ANY calls onAnyEvent without logging, unlike the other cases.
            case ON_ANY:
                onAnyEvent();
                break;
        }
    }

    public void onCreated() {

    }

    public void onStarted() {

    }

    public void onResumed() {

    }

    public void onPaused() {

    }

    public void onStopped() {

    }

    public void onDestroyed() {

    }

    public void onAnyEvent() {

    }
}
