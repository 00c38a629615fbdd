/*
 * Runs posted Runnables one after another, in posting order, on one background HandlerThread that
 * is started on first use and shared by all callers through a static Handler.
 */
package com.minovex.push.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class PushWork {
    private static Handler handler;

    private static synchronized void init(){
        if(handler != null){
            return;
        }
        HandlerThread handlerThread = new HandlerThread("minovex_push_work");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static void run(Runnable runnable){
        if(handler == null){
            init();
        }
        handler.post(runnable);
    }
}
