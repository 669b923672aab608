package com.pelrelio.logging;

import android.content.Context;

import com.xm.logger_lib.ILogAdapter;

import logging.Logger;

/**
 * Hands the logger library's lines to the app's log.
 */
public class LogAdapter implements ILogAdapter {
    public LogAdapter(Context context) {
    }

    @Override
    public void log(int priority, String tag, String message) {
        Logger.log(tag, message);
    }
}
