package com.pelrelio.myutil.push.prefs;

import android.content.Context;

import r7.PrefsHelper;

/**
 * Remembers that a camera has an alarm the user has not looked at yet.
 */
public class AlarmStateStore {
    private static final String KEY_PREFIX = "SP_KEY_NEW_ALARM_";

    public static void save(Context context, int cameraId) {
        PrefsHelper.putBoolean(context, KEY_PREFIX + cameraId, true);
    }
}
