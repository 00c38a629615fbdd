package com.minovex.adsdk.ltv;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One serial background thread for all LTV work, so the session LTV and the tasks are only touched
 * there and in order.
 */
public class LTVWorker {

    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("adsdk-ltv");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void run(Runnable runnable) {
        getHandler().post(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
