/*
 * Runs a named task only once both halves arrive: a Runnable registered with dealTask and a mark
 * set with markTaskCanDeal, in either order. Whichever call completes the pair runs the task on
 * its own thread while holding the lock, then clears both entries so the id can be paired again.
 */
package com.minovex.push.userbehavior;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Map;
import java.util.Set;

public class RelyTaskManager {
    public static final String TASK_NAME_TOKEN_REGISTER = "task_name_token_register";
    public static final String TASK_NAME_USER_BEHAVIOR = "task_name_user_behavior";
    public static final String TASK_NAME_PUSH_SDK_INIT = "task_name_push_sdk_init";
    private final Map<String, Runnable> mTaskMap = new ArrayMap<>();
    private final Set<String> mTaskStatusSet = new ArraySet<>();
    private static volatile RelyTaskManager sRelyTaskManager;

    public static RelyTaskManager getInstance() {
        if (sRelyTaskManager == null) {
            synchronized (RelyTaskManager.class) {
                if (sRelyTaskManager == null) {
                    sRelyTaskManager = new RelyTaskManager();
                }
            }
        }
        return sRelyTaskManager;
    }

    private RelyTaskManager() {

    }


    /**
     * 如果已经被标记为可执行任务，立刻执行先，否则等待，等到标记后执行
     */
    public void dealTask(String taskId, Runnable r) {
        synchronized (this) {
            // A second registration while one is pending is ignored, so the first Runnable is
            // kept.
            if (mTaskMap.containsKey(taskId)) {
                return;
            }
            mTaskMap.put(taskId, r);
            if (mTaskStatusSet.contains(taskId)) {
                realDealTask(taskId);
            }
        }
    }

    /**
     * 标记任务可执行，会立刻回调等待的任务
     */
    public void markTaskCanDeal(String taskId) {
        synchronized (this) {
            // A repeated mark before the task runs is ignored; e.g. mark, mark, dealTask runs the
            // task once.
            if (mTaskStatusSet.contains(taskId)) {
                return;
            }
            mTaskStatusSet.add(taskId);
            realDealTask(taskId);
        }
    }

    private void realDealTask(String taskId) {
        synchronized (this) {
            Runnable task = mTaskMap.get(taskId);
            if (task == null) {
                return;
            }
            // If run() throws, the two removals are skipped and the id stays registered and
            // marked, so later dealTask and mark calls for it return early.
            task.run();
            mTaskMap.remove(taskId);
            mTaskStatusSet.remove(taskId);
        }
    }
}
