/*
 * Lazily creates one Handler bound to the main looper; synchronized, so concurrent first callers
 * all get the same instance.
 */
package com.minovex.adsdk.utils;

import android.os.Handler;
import android.os.Looper;

public class Utils {

    private static Handler sMainHandler;

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
