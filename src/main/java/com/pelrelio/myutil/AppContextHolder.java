/*
 * Keeps the running application and a list of its live activities, updated by lifecycle callbacks
 * it registers when it is created. The list ends with the most recently resumed activity, which
 * getCurrentActivity returns. backTo and finishAllExcept finish activities taken from this list.
 * Every method that touches the list is synchronized on the holder.
 */
package com.pelrelio.myutil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pelrelio.base.PelrelioApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The application context and the activities that are alive, newest last. It registers itself
 * with the running application on first use (BaseActivity uses it before its own onCreate).
 */
public class AppContextHolder implements Application.ActivityLifecycleCallbacks {
    private static AppContextHolder instance;
    private final Application app;
    private final List<Activity> activities = new ArrayList<>();

    private AppContextHolder(Application app) {
        this.app = app;
        // Only activities created after this registration are tracked.
        app.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized AppContextHolder getInstance() {
        PelrelioApplication current = PelrelioApplication.getInstance();
        // A new holder is built whenever the application object differs, so the holder always
        // wraps the application returned at the time of the call.
        if (instance == null || instance.app != current) {
            instance = new AppContextHolder(current);
        }
        return instance;
    }

    public static AppContextHolder instance() {
        return getInstance();
    }

    public static AppContextHolder get() {
        return getInstance();
    }

    public Context getContext() {
        return app;
    }

    public Application getApp() {
        return app;
    }

    public Application getApplication() {
        return app;
    }

    public Context getAppContext() {
        return app;
    }

    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getActivity() {
        return getCurrentActivity();
    }

    /**
     * Finishes every activity above the newest one of the given class.
     */
    public synchronized void backTo(Class<? extends Activity> target) {
        // Walks from newest to oldest, finishing each activity until it meets one of exactly the
        // target class; subclasses do not match, and if no target is open every activity is
        // finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass() == target) {
                return;
            }
            // finish does not remove the entry; onActivityDestroyed does that later, so the
            // indices stay valid during this loop.
            activity.finish();
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // Removing before adding moves a resumed activity to the end instead of listing it twice.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    // device list area
    /** Finishes every open activity but the given one. */
    public synchronized void finishAllExcept(Activity keep) {
        // Looping over a copy keeps the iteration unaffected if the list changes while activities
        // finish.
        for (Activity activity : new java.util.ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }
}
