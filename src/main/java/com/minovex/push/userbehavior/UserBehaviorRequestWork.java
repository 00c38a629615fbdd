package com.minovex.push.userbehavior;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the user behavior requests one at a time, in post order, on their own background thread.
 */
public class UserBehaviorRequestWork {
    private static Handler handler;

    public static synchronized void run(Runnable runnable) {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("minovex_user_behavior_work");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(runnable);
    }
}
