/*
 * Turns a LocalPushData into a platform Notification, using the small icon and optional colour
 * held by LocalNotificationManager and the channel chosen by the given provider. Without a small
 * icon it gives up before building. Any exception while building is logged and also yields null,
 * so callers only need a null check.
 */
package com.minovex.push.local.notification;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.PushEntity;
import com.minovex.push.util.PushLogUtil;

/**
 * Builds a local push's Notification with LocalNotificationManager's small icon and colour; a tap
 * opens the app. Returns null when it cannot be built.
 */
public class LocalNotificationProvider {

    public static Notification provideNotification(Application application, LocalPushData localPushData, INotificationChannelProvider channelProvider) {
        LocalNotificationManager manager = LocalNotificationManager.getInstance();
        Integer smallIcon = manager.getSmallIcon();
        // The platform rejects a notification that has no small icon, so null is returned before a
        // builder is made.
        if (smallIcon == null) {
            PushLogUtil.log("local push notification, small icon not set");
            return null;
        }
        try {
            Notification.Builder builder;
            // Channels exist from Android 8.0 on; below that, the channel provider is never
            // consulted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(application, channelProvider.getChannelId(localPushData));
            } else {
                builder = new Notification.Builder(application);
            }
            PushEntity entity = localPushData.getPushEntity();
            builder.setSmallIcon(smallIcon)
                    .setContentTitle(entity.getTitle())
                    .setContentText(entity.getText())
                    .setAutoCancel(true);
            if (manager.getSmallIconBgColor() != null) {
                // Color.parseColor accepts forms such as "#FF5722" and throws
                // IllegalArgumentException on anything else, which the catch below turns into a
                // null result.
                builder.setColor(Color.parseColor(manager.getSmallIconBgColor()));
            }
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            // An app with no launcher activity gets a notification with no tap action.
            if (intent != null) {
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                // The push's database id is the request code, so each push gets its own
                // PendingIntent rather than FLAG_UPDATE_CURRENT overwriting a shared one.
                builder.setContentIntent(PendingIntent.getActivity(application, entity.getId(), intent, flags));
            }
            return builder.build();
        } catch (Exception e) {
            PushLogUtil.log("local push notification build fail: " + e.getMessage());
            return null;
        }
    }
}
