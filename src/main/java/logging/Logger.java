package logging;

import com.minovex.push.PushSdk;
import com.minovex.push.util.PushLogUtil;

/**
 * The push core's log: the push side's log, on when the debug flag is.
 */
public class Logger {
    public static boolean isEnabled() {
        return PushSdk.isDebug();
    }

    public static void log(String msg) {
        PushLogUtil.log(msg);
    }
}
