/*
 * Keeps local push display settings in one lazily created instance and registers a display
 * callback with MinovexNotificationManager under the key "local". The small icon and its
 * background color are null until init stores them from the parameter. The callback casts incoming
 * data to LocalPushData and passes it to the configured IDisplayNotification, or to a new
 * DefaultDisplayNotification on each call when none is set.
 */
package com.minovex.push.local.notification;

import android.app.Application;
import android.content.Context;

import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.notification.IDisplayPush;
import com.minovex.push.notification.IDisplayPushData;
import com.minovex.push.notification.MinovexNotificationManager;

public class LocalNotificationManager {

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * creates the instance once without explicit locking.
     */
    private static class LocalNotificationManagerHelper {
        private static final LocalNotificationManager instance = new LocalNotificationManager();
    }

    public static LocalNotificationManager getInstance() {
        return LocalNotificationManagerHelper.instance;
    }

    private Integer smallIcon;
    private String smallIconBgColor;

    public void init(LocalPushSdk.InitParameter parameter) {
        setDisplayNotificationCb(parameter.getDisplayNotification());
        smallIcon = parameter.getSmallIcon();
        smallIconBgColor = parameter.getSmallIconBackGroundColor();
    }

    public Integer getSmallIcon() {
        return smallIcon;
    }

    public String getSmallIconBgColor() {
        return smallIconBgColor;
    }

    private void setDisplayNotificationCb(IDisplayNotification displayNotification) {
        IDisplayPush displayPush = new IDisplayPush() {
            @Override
            public boolean show(Context context, IDisplayPushData data) {
                if (displayNotification != null) {
                    return displayNotification.show((LocalPushData) data);
                } else {
                    // The context passed in must be the Application, or this cast throws
                    // ClassCastException.
                    return new DefaultDisplayNotification((Application) context).show((LocalPushData) data);
                }
            }

            @Override
            public boolean isForegroundShow(IDisplayPushData data) {
                if (displayNotification != null) {
                    return displayNotification.isForegroundShow((LocalPushData) data);
                }
                // Without a configured display, foreground display is never requested, which
                // matches DefaultDisplayNotification.
                return false;
            }
        };
        MinovexNotificationManager.getInstance().add("local", displayPush);
    }

}
