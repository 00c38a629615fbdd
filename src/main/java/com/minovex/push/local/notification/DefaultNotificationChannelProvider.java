/*
 * Gives every push the same fixed channel id and name from DefaultDisplayNotification and ignores
 * the LocalPushData argument.
 */
package com.minovex.push.local.notification;

import com.minovex.push.local.data.LocalPushData;

public class DefaultNotificationChannelProvider implements INotificationChannelProvider {

    @Override
    public String getChannelId(LocalPushData localPushData) {
        return DefaultDisplayNotification.DEFAULT_CHANNEL_ID;
    }

    @Override
    public String getChannelName(LocalPushData localPushData) {
        return DefaultDisplayNotification.DEFAULT_CHANNEL_NAME;
    }
}
