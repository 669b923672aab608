package com.pelrelio.myutil;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. The app sets it up once with init.
 */
public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private Context context;

    public static AppContextHolder instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
