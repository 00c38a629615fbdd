package ka;

import android.app.Activity;
import android.content.Intent;

import com.minovex.push.permission.OnPushPermissionCallback;
import com.minovex.push.permission.PushPermissionActivity;

/**
 * Asks for the notification permission for the game: answers at once when it is already held,
 * else opens the permission screen with the given config and hands the screen's result or error
 * to the caller's callback once.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionConfig config;
    private OnPushPermissionCallback callback;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void requestPermission(Activity activity, PermissionConfig config, OnPushPermissionCallback callback) {
        if (PermissionHelper.isPermissionGranted(activity)) {
            callback.onResult(OnPushPermissionCallback.STATUS_HAD);
            return;
        }
        synchronized (this) {
            this.config = config;
            this.callback = callback;
        }
        activity.startActivity(new Intent(activity, PushPermissionActivity.class));
    }

    public synchronized PermissionConfig getConfig() {
        return config;
    }

    public void onResult(int status) {
        OnPushPermissionCallback callback = takeCallback();
        if (callback != null) {
            callback.onResult(status);
        }
    }

    public void onError(Throwable t) {
        OnPushPermissionCallback callback = takeCallback();
        if (callback != null) {
            callback.onError(t);
        }
    }

    private synchronized OnPushPermissionCallback takeCallback() {
        OnPushPermissionCallback current = callback;
        callback = null;
        return current;
    }
}
