/*
 * Shows a local push as a system notification, checking in order that the data is complete, that
 * push is enabled and that the app may post to the channel, and reports each failure after the
 * first with a numeric code through PushShowFailUtil. Channel id and name come from the channel
 * provider, which defaults to DefaultNotificationChannelProvider. LocalNotificationProvider builds
 * the notification with that same provider. The push entity's id is used as the notification id,
 * so showing a push again replaces the earlier one.
 */
package com.minovex.push.local.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.minovex.push.data.DataManager;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.util.PushLogUtil;
import com.minovex.push.util.PushShowFailUtil;
import com.minovex.push.util.PushUtil;

public class DefaultDisplayNotification implements IDisplayNotification {


    public static final String DEFAULT_CHANNEL_ID = "minovex-hms-notification-channel-01";
    public static final String DEFAULT_CHANNEL_NAME = "Notification";

    private final Application application;
    private final INotificationChannelProvider channelProvider;


    public DefaultDisplayNotification(Application application, INotificationChannelProvider channelProvider) {
        this.application = application;
        this.channelProvider = channelProvider;
    }


    public DefaultDisplayNotification(Application application) {
        this.application = application;
        channelProvider = new DefaultNotificationChannelProvider();
    }


    @Override
    public boolean show(LocalPushData localPushData) {
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        // Only read inside the Android O branch below, where the SDK is also at least N, so
        // created channels get IMPORTANCE_HIGH.
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_HIGH : Notification.PRIORITY_DEFAULT;
        // Incomplete data returns false without a failure report, since there may be no push id to
        // report it under.
        if (localPushData == null || localPushData.getPushEntity() == null || localPushData.getPushId() == null) {
            PushLogUtil.log("local push show fail, LocalPushData is illegal.");
            return false;
        }

        // A globally disabled push is reported with code 1002 before any channel work is done.
        if (!DataManager.getInstance().isEnablePush()) {
            PushLogUtil.log("local push show fail, push enable is false");
            PushShowFailUtil.localShowFail(localPushData.getPushId(), 1002);
            return false;
        }

        String channelId = channelProvider.getChannelId(localPushData);

        // The permission check takes the provider's channel id, so a missing manager or a blocked
        // channel both report code 1001.
        if (notificationManager == null || !PushUtil.checkPushPermissions(application, channelId)) {
            PushShowFailUtil.localShowFail(localPushData.getPushId(), 1001);
            PushLogUtil.log("local push show fail, not permissions");
            return false;
        }
        // Channels exist only from Android O on, and the channel is created before the
        // notification is built for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = channelProvider.getChannelName(localPushData);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = LocalNotificationProvider.provideNotification(application, localPushData, channelProvider);

        // Runs before the null check, so an earlier notification with this id is removed even when
        // the new one cannot be built.
        notificationManager.cancel(localPushData.getPushEntity().getId());

        if (notification == null) {
            PushLogUtil.log("local push show fail, notification is null.");
            PushShowFailUtil.localShowFail(localPushData.getPushId(), 1008);
            return false;
        } else {
            notificationManager.notify(localPushData.getPushEntity().getId(), notification);
            return true;
        }
    }

    /**
     * This display never asks for foreground display.
     */
    @Override
    public boolean isForegroundShow(LocalPushData localPushData) {
        return false;
    }


}
