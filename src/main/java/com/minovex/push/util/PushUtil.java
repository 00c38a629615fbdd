/*
 * Decides whether a notification posted on a given channel would reach the user, checking the
 * system service, then the app-wide switch, then the channel's importance.
 */
package com.minovex.push.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Push helpers.
 */
public class PushUtil {

    /**
     * True when the app may post notifications and the channel, if it exists, is not turned off.
     */
    public static boolean checkPushPermissions(Context context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        // areNotificationsEnabled exists only from Android 7, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            // Only a channel the user set to IMPORTANCE_NONE blocks; an id with no channel yet
            // counts as allowed. Below Android 8 there are no channels and the result is true.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }
}
