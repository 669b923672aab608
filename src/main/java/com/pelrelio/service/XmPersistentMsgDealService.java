package com.pelrelio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import logging.Logger;

/**
 * Keeps the app's process up for the camera SDK's messages (alarms, logins) once the SDK has
 * started; the SDK delivers them to the listeners PelrelioApplication registered.
 */
public class XmPersistentMsgDealService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("XmPersistentMsgDealService started");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
