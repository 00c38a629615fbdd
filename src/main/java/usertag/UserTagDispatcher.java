/*
 * Singleton behind the static UserTag facade. It starts the tagging core once, opens the debug
 * activity and forwards user properties to the core.
 */
package usertag;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.drarania.usertag.debug.UserTagDebugActivity;
import com.safedk.android.utils.Logger;

import java.util.Map;

import tagcore.UserTagCore;
import tagutil.TagLog;

public class UserTagDispatcher {
    private final String tag = "UserTag_UserTagDispatcher";
    /**
     * Set only after the core has started, so if attach or start throws, the next init call tries
     * again.
     */
    private volatile boolean initialized = false;

    /**
     * The JVM loads this holder class only on the first getInstance call, which gives lazy,
     * thread-safe creation of the single instance.
     */
    private static class InstanceHolder {
        private static final UserTagDispatcher INSTANCE = new UserTagDispatcher();

        private InstanceHolder() {
        }
    }

    public static UserTagDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(RequestData requestData) {
        if (this.initialized) {
            return;
        }
        // Logging is configured before the core starts, so messages from attach and start follow
        // the requested setting.
        TagLog.setEnabled(requestData.isLogEnabled());
        // The core is given the application context, not the caller's context, so it is not tied
        // to any one activity.
        UserTagCore.getInstance().attach((Application) requestData.getContext().getApplicationContext());
        UserTagCore.getInstance().start(requestData);
        this.initialized = true;
    }

    public void startDebugActivity(Activity activity) {
        startActivityChecked(activity, new Intent(activity, UserTagDebugActivity.class));
    }

    public void setUserProperties(Map<String, String> map) {
        UserTagCore.getInstance().setUserProperties(map);
    }

    /**
     * A null intent is ignored; the log call before it runs either way.
     */
    public static void startActivityChecked(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private UserTagDispatcher() {
    }
}
