package com.minovex.adsdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread, so work handed to it runs in the order given.
 */
public class ExecutorUtils {

    private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "adsdk-executor");
        thread.setDaemon(true);
        return thread;
    });

    public static void runExecutorService(Runnable runnable) {
        sExecutorService.execute(runnable);
    }
}
