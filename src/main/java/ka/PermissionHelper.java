/*
 * Requests the Android 13 POST_NOTIFICATIONS permission, tells its result apart by request code,
 * and answers whether notifications are allowed on each Android version, so the permission screen
 * can decide what to do after the user answers.
 */
package ka;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for and checks the notification permission (POST_NOTIFICATIONS) for the permission screen.
 */
public class PermissionHelper {
    /**
     * Tags the request so the activity's onRequestPermissionsResult can tell this answer from
     * others, via isPermissionRequestCode.
     */
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 0x7A01;

    public static void requestPermission(Activity activity) {
        // The answer arrives asynchronously in the activity's onRequestPermissionsResult, not as a
        // return value.
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                REQUEST_CODE_POST_NOTIFICATIONS);
    }

    public static boolean isPermissionRequestCode(int requestCode) {
        return requestCode == REQUEST_CODE_POST_NOTIFICATIONS;
    }

    public static boolean isPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the runtime grant is the deciding check.
            return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        // Before Android 13 notifications need no runtime permission, only the app's switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 7 to 12 the app-wide notification switch decides.
            return manager.areNotificationsEnabled();
        }
        // Below Android 7 there is no API to ask, so notifications count as allowed.
        return true;
    }
}
