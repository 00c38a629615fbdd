package com.minovex.push.util;

import android.util.Log;

import com.minovex.push.PushSdk;

/**
 * The push side's log: written only when the debug flag is on.
 */
public class PushLogUtil {
    private static final String TAG = "MinovexPush";

    public static void log(String msg) {
        if (PushSdk.isDebug()) {
            Log.d(TAG, msg);
        }
    }
}
