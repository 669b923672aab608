/*
 * Registers one notification channel from the given id, importance, light and vibration settings.
 * Below Android 8, where channels do not exist, it returns at once.
 */
package com.pelrelio.myutil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the notification channels (Android 8 and later).
 */
public class NotificationChannels {
    public static void createChannel(Context context, String id, String description, int importance,
                                     boolean lights, int lightColor, boolean vibrate) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, description, importance);
        // The one description text serves both as the channel's visible name and as its
        // description.
        channel.setDescription(description);
        channel.enableLights(lights);
        channel.setLightColor(lightColor);
        channel.enableVibration(vibrate);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android, registering an id that already exists updates the name and description but
        // keeps what the user has set.
        manager.createNotificationChannel(channel);
    }
}
