package com.minovex.push.notification;

import android.content.Context;

/**
 * Shows the pushes of one type; registered with MinovexNotificationManager under that type.
 */
public interface IDisplayPush {
    boolean show(Context context, IDisplayPushData data);

    boolean isForegroundShow(IDisplayPushData data);
}
