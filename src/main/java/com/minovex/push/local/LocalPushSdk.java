/*
 * Entry point for scheduled local notifications: init sets up the data manager, the push database,
 * the alarm manager and the notification manager from one parameter object, then hands PushWork a
 * task that updates repeating alarms and sets every stored alarm. Saving and removing pushes go
 * through PushWork.run in the same way. init must come first, since the other calls rely on the
 * alarm manager it sets up.
 */
package com.minovex.push.local;

import android.app.Application;

import com.minovex.push.data.DataManager;
import com.minovex.push.local.alarm.AlarmManager;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.PushDatabase;
import com.minovex.push.local.notification.IDisplayNotification;
import com.minovex.push.local.notification.LocalNotificationManager;
import com.minovex.push.thread.PushWork;

public class LocalPushSdk {

    /**
     * Set true only at the end of init, so any later init call returns at once.
     */
    public static boolean isInit;

    public static void init(InitParameter initParameter) {
        if (isInit) {
            return;
        }

        // The parameter must not be null; its application feeds the data manager, database and
        // alarm manager.
        Application application = initParameter.application;
        DataManager.getInstance().init(application);
        PushDatabase.init(application);
        // PushDatabase.init must run before this line, because the alarm manager receives the
        // database instance.
        AlarmManager.getInstance().init(application, PushDatabase.getInstance());
        LocalNotificationManager.getInstance().init(initParameter);
        // Repeating alarms are updated before all alarms are set, within one queued task.
        PushWork.run(() -> {
            AlarmManager.getInstance().updateRepeatAlarm();
            AlarmManager.getInstance().setAllAlarm();
        });
        isInit = true;
    }

    public static void savePush(LocalPushData localPushData) {
        PushWork.run(() -> AlarmManager.getInstance().saveAlarm(localPushData));
    }

    public static void removePush(String identifier) {
        PushWork.run(() -> AlarmManager.getInstance().removeAlarm(identifier));
    }

    public static void removeAllPush() {
        PushWork.run(() -> AlarmManager.getInstance().removeAllAlarm());
    }

    /**
     * Builder for init: only the application is required, and the display callback, the icon and
     * its background color stay null unless set.
     */
    public static class InitParameter {
        private final Application application;
        private IDisplayNotification displayNotification;
        private Integer smallIcon;
        private String smallIconBackGroundColor;

        private InitParameter(Application application) {
            this.application = application;
        }

        public static InitParameter create(Application application) {
            return new InitParameter(application);
        }

        public InitParameter setDisplayNotification(IDisplayNotification displayNotification) {
            this.displayNotification = displayNotification;
            return this;
        }

        public InitParameter setSmallIcon(int smallIconId) {
            this.smallIcon = smallIconId;
            return this;
        }

        public InitParameter setSmallIconBackGroundColor(String backgroundColor) {
            this.smallIconBackGroundColor = backgroundColor;
            return this;
        }

        public IDisplayNotification getDisplayNotification() {
            return displayNotification;
        }

        public String getSmallIconBackGroundColor() {
            return smallIconBackGroundColor;
        }

        public Integer getSmallIcon() {
            return smallIcon;
        }
    }
}
