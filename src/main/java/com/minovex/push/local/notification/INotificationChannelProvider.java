package com.minovex.push.local.notification;

import com.minovex.push.local.data.LocalPushData;

/**
 * Picks the notification channel a local push is shown on.
 */
public interface INotificationChannelProvider {
    String getChannelId(LocalPushData localPushData);

    String getChannelName(LocalPushData localPushData);
}
