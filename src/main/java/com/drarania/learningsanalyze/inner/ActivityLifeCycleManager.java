/*
 * Turns activity lifecycle callbacks into upload triggers for the newest events and, when logging
 * is on, into a delayed dump of debug statistics. A count of started minus stopped activities
 * tells foreground from background. The first start, a resume at least the page-change interval
 * after the last trigger, and the count falling to zero each ask the work handler for an automatic
 * upload. Calling observeActivityLifeCycle twice registers two callback sets and doubles every
 * count and trigger.
 */
package com.drarania.learningsanalyze.inner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drarania.learningsanalyze.Constant;
import com.drarania.learningsanalyze.DebugStats;
import com.drarania.learningsanalyze.tasks.WorkHandler;
import com.drarania.learningsanalyze.util.LogUtil;

public class ActivityLifeCycleManager {
    /**
     * Cleared on the first start, so later starts, including returns from background, are left to
     * the resume interval check.
     */
    private boolean firstActivity = true;
    private int activityCount;

    /**
     * Time of the last start or resume trigger; still 0 until the first start.
     */
    private long resumeTime = 0L;

    public static ActivityLifeCycleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void observeActivityLifeCycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;

                if (firstActivity) {
                    WorkHandler.getInstance().startAutoUploadNewestEvents(Constant.UPLOAD_NEWEST_EVENTS_DELAY_WHEN_BACKGROUND_FRONT, false);
                    firstActivity = false;
                    resumeTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The start that comes before a resume has just set resumeTime, so the first
                // screen's resume sees a diff near zero and does not trigger a second upload
                // unless the interval is zero.
                long resumeTimeDiff = System.currentTimeMillis() - resumeTime;
                if (resumeTimeDiff >= Constant.UPLOAD_EVENTS_DELAY_WHEN_PAGE_CHANGE) {
                    WorkHandler.getInstance().startAutoUploadNewestEvents(Constant.UPLOAD_NEWEST_EVENTS_DELAY_WHEN_BACKGROUND_FRONT, false);
                    resumeTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // Uses <= so that a stop pushing the count below zero still counts as going to
                // background.
                if (activityCount <= 0) {
                    WorkHandler.getInstance().startAutoUploadNewestEvents(Constant.UPLOAD_NEWEST_EVENTS_DELAY_WHEN_BACKGROUND_FRONT, false);
                }

                if (activityCount <= 0 && LogUtil.isShowLog()) {
                    // A separate thread keeps the five-second sleep out of the lifecycle callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            DebugStats.get().displayStatsInfo();
                        }
                    }).start();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private static class InstanceHolder {
        private static final ActivityLifeCycleManager INSTANCE = new ActivityLifeCycleManager();
    }

    private ActivityLifeCycleManager() {
    }
}
