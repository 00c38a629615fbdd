/*
 * Static entry points that pass each call straight to the single SdkDispatcher instance and keep
 * no state of their own.
 */
package sdk.bridge;

import android.app.Activity;

import java.util.Map;

import listener.ListenerRegistry;

public class SdkForwarder {

    public static void addListener(ListenerRegistry.Listener listener) {
        SdkDispatcher.getInstance().addListener(listener);
    }

    /**
     * Removal is keyed by event rather than by the listener object that addListener took.
     */
    public static void removeListener(SdkEvent event) {
        SdkDispatcher.getInstance().removeListener(event);
    }

    public static void trackActivity(Activity activity) {
        SdkDispatcher.getInstance().trackActivity(activity);
    }

    public static void setUserParams(Map<String, String> map) {
        SdkDispatcher.getInstance().setUserParams(map);
    }
}
