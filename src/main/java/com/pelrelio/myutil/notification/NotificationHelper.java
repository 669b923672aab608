/*
 * Registers two notification channels on Android 8.0 and later, and builds notifications for push
 * messages, picking the channel, tap action and sound from the push type. createChannels should
 * run before buildNotification is used, because buildNotification refers to the same channel ids
 * "my_channal_1" (push type 1) and "my_channal_2" (every other type) by plain string. Tapping a
 * built notification sends a broadcast to XgReceiver with a "detail" extra, and the notification
 * cancels itself after the tap.
 */
package com.pelrelio.myutil.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelrelio.R;
import com.pelrelio.myutil.NotificationChannels;
import com.pelrelio.xgreceicer.XgReceiver;
import com.xmcamera.utils.log.XmLogger;

/**
 * 设置渠道
 * 构建通知
 */

public class NotificationHelper {


    public static void createChannels(Context context) {
        // Channels exist only from API 26; on older systems NotificationCompat ignores the channel
        // id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createCallChannel(context);
            createAlarmChannel(context);
        }
    }

    private static void createCallChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "my_channal_1";
            // The channel's user-visible description comes from string resources, so it follows
            // the device language.
            String description = context.getResources().getString(R.string.alarm_type_call);
            NotificationChannels.createChannel(context, id, description, NotificationManagerCompat.IMPORTANCE_DEFAULT, true, Color.RED, true);
        }
    }


    private static void createAlarmChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "my_channal_2";
            String description = context.getResources().getString(R.string.alert);
            NotificationChannels.createChannel(context, id, description, NotificationManagerCompat.IMPORTANCE_DEFAULT, true, Color.RED, true);
        }
    }

    public static Notification buildNotification(Context context, int pushType, String title, String content) {
        String packageName = context.getPackageName();
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(content);

        Resources res = context.getResources();
        // The launcher icon is the small icon below API 21 and is always the large icon.
        int smaIcon = R.mipmap.ic_launcher;
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smaIcon = R.drawable.notification_small_iron;
        }
        Intent intent = new Intent(context, XgReceiver.class);
        // The action is the package name plus a fixed suffix: for package p it is
        // "p.xg.staticreceiver".
        intent.setAction(packageName + ".xg.staticreceiver");

        XmLogger.debug("BizNotificationUtil", "push type:" + pushType);
        // Type 1 is tagged "call", type 8 gets no "detail" extra, and every other type is tagged
        // "alarm"; for example, type 3 gives "alarm".
        if (pushType == 1) {
            intent.putExtra("detail", "call");
        } else if (pushType != 8) {
            intent.putExtra("detail", "alarm");
        }

        // Request code 0, the fixed action and the fixed component make every call share one
        // PendingIntent. FLAG_UPDATE_CURRENT then replaces its extras, so older notifications
        // deliver the latest "detail" value.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder;
        if (pushType == 1) {
            mBuilder = new NotificationCompat.Builder(context, "my_channal_1");
        } else {
            mBuilder = new NotificationCompat.Builder(context, "my_channal_2");
        }
        mBuilder.setContentTitle(title).setContentText(content)
            .setSmallIcon(smaIcon).setLargeIcon(bitmap)
            .setStyle(bigTextStyle).setWhen(System.currentTimeMillis())
            .setAutoCancel(true).setContentIntent(pendingIntent);

        // Type 1 plays a sound from an android.resource URI (package name plus numeric resource
        // id); other types use the default sound, vibration and lights. On API 26 and later, the
        // channel's settings take the place of both.
        if (pushType == 1) {
            mBuilder.setSound(Uri.parse("android.resource://" + packageName + "/2131558401"));
        } else {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        Notification notification = mBuilder.build();
        return notification;
    }
}
