/*
 * Posts a remote push as a system notification. It reads the title and text from the data, makes
 * sure the channel exists on Android 8 and later, and builds an auto-cancelling notification with
 * the app's icon. It then posts it under a time-based id.
 */
package pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.minovex.push.notification.IDisplayPush;
import com.minovex.push.notification.IDisplayPushData;

/**
 * Shows a message from the push server as a notification with its title and text.
 */
public class RemoteDisplayPush implements IDisplayPush {
    /**
     * The channel id ties each notification to one settings entry; the name is the label users see
     * there.
     */
    public static final String CHANNEL_ID = "minovex-push-notification-channel";
    public static final String CHANNEL_NAME = "Notification";

    @Override
    public boolean show(Context context, IDisplayPushData data) {
        // Precondition: the data must be a RemotePushData; any other type throws
        // ClassCastException here.
        RemotePushData pushData = (RemotePushData) data;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the importance the user chose,
            // so repeating this on each push is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
            // From Android 8 a notification needs a channel id.
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(pushData.getTitle())
                .setContentText(pushData.getText())
                .setAutoCancel(true)
                .build();
        // The current time cut to int gives each post its own id, so a new push normally sits
        // beside earlier ones instead of replacing them.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
        // The result is true whenever no exception is thrown.
        return true;
    }

    @Override
    public boolean isForegroundShow(IDisplayPushData data) {
        return false;
    }
}
