package w9;

import android.os.Bundle;

import com.minovex.push.analyze.PushEvent;
import com.minovex.push.util.PushLogUtil;

/**
 * Reports the permission screen's guide button presses and the permission result as push events.
 */
public class PermissionAnalytics {

    /**
     * @param action 1 = confirm, 0 = cancel
     */
    public static void sendGuideBtnEvent(int action) {
        Bundle bundle = new Bundle();
        bundle.putString("scope", "hermes");
        bundle.putString("type", "permission_guide_btn");
        bundle.putInt("action", action);
        PushLogUtil.log("permission guide button action:" + action);
        PushEvent.lxtrackHermes(bundle);
    }

    /**
     * @param result 1 = granted, 0 = not granted
     */
    public static void sendPermissionResult(int result) {
        Bundle bundle = new Bundle();
        bundle.putString("scope", "hermes");
        bundle.putString("type", "permission_result");
        bundle.putInt("result", result);
        PushLogUtil.log("permission result:" + result);
        PushEvent.lxtrackHermes(bundle);
    }
}
