package com.minovex.push.local.notification;

import com.minovex.push.local.data.LocalPushData;

/**
 * Shows a local push; the game may give its own through LocalPushSdk.InitParameter.
 */
public interface IDisplayNotification {
    boolean show(LocalPushData localPushData);

    boolean isForegroundShow(LocalPushData localPushData);
}
