/*
 * Runs upload work on one dedicated thread named "learnings_analyze_upload_task", so tasks execute
 * one at a time in submission order. Pending tasks wait in an unbounded queue. The executor is
 * built once in the singleton's constructor; if building it throws, the error is logged and
 * runTask then drops every task it is given.
 */
package com.drarania.learningsanalyze.tasks;

import com.drarania.learningsanalyze.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadTaskManager {

    private static final int UPLOAD_WORK_THREAD_POOL_SIZE = 1;

    private ExecutorService uploadDataWork = null;

    private static class InstanceHolder {
        private static final UploadTaskManager instance = new UploadTaskManager();
    }

    private UploadTaskManager() {
        try {
            // Core and maximum sizes are both 1, so the zero keep-alive never retires the only
            // thread.
            uploadDataWork = new ThreadPoolExecutor(
                    UPLOAD_WORK_THREAD_POOL_SIZE,
                    UPLOAD_WORK_THREAD_POOL_SIZE,
                    0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(),
                    r -> new Thread(r, "learnings_analyze_upload_task")
            );
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Returns at once; the runnable runs later on the worker, or never if the executor could not
     * be created.
     */
    public void runTask(Runnable runnable) {
        if (uploadDataWork != null) {
            uploadDataWork.execute(runnable);
        }
    }
    public static UploadTaskManager getInstance() {
        return InstanceHolder.instance;
    }
}
