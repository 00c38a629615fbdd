/*
 * Static entry points that forward initialization, opening the debug screen and user property
 * updates to the shared dispatcher singleton.
 */
package usertag;

import android.app.Activity;

import java.util.Map;

public class UserTag {
    /**
     * Only the first call that completes without throwing has any effect; the dispatcher ignores
     * later calls.
     */
    public static void init(RequestData requestData) {
        UserTagDispatcher.getInstance().init(requestData);
    }

    public static void showDebugActivity(Activity activity) {
        UserTagDispatcher.getInstance().startDebugActivity(activity);
    }

    public static void setUserProperties(Map<String, String> map) {
        UserTagDispatcher.getInstance().setUserProperties(map);
    }
}
