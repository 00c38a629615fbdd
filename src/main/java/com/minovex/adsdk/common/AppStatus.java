/*
 * A singleton registered as the Application's activity lifecycle callbacks, so init must run
 * before any event is seen. It forwards create, resume, pause and destroy to its listeners and
 * keeps a weak reference to the last resumed activity. It also counts started activities.
 * onBackground fires when the count falls to zero, and onBackToForeground fires on the next start
 * after that.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the Application's activities: hands each lifecycle step to the listeners, tells when
 * the app goes to the background and comes back, and knows the current resumed activity.
 */
public class AppStatus implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until init; compared by identity, so calling init again with the same application does
     * nothing.
     */
    private Application mApplication;

    // Copy-on-write, so a listener may remove itself while being called.
    private final List<AppStatusListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Weak, so holding the current activity does not keep it in memory.
     */
    private WeakReference<Activity> mCurrentActivity;

    /**
     * Started minus stopped activities. It is clamped at zero when it drops, so an unmatched stop
     * cannot leave it negative.
     */
    private int mStartedCount;

    /**
     * Starts false, so the first start after launch does not report a return to the foreground.
     */
    private boolean isBackground;

    public static AppStatus getInstance() {
        return Holder.singleton;
    }

    private AppStatus() {
    }

    private static class Holder {
        private static final AppStatus singleton = new AppStatus();
    }

    /**
     * Registers for the application's activity callbacks once per application.
     */
    public void init(Application application) {
        if (mApplication == application) {
            return;
        }
        // Switching to a different application first unregisters from the old one, so callbacks
        // from both never arrive.
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return mApplication;
    }

    public void addAppStatusListener(AppStatusListener listener) {
        // The contains check means a listener added twice is still called only once per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAppStatusListener(AppStatusListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The last resumed activity while it is not finishing, else null.
     */
    public Activity getCurrentValidActivity() {
        Activity activity = mCurrentActivity == null ? null : mCurrentActivity.get();
        // Also null when the activity was garbage-collected or is already destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (AppStatusListener listener : mListeners) {
            listener.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: two activities are started (count 2). One stops (count 1, still in the
        // foreground), then the other stops (count 0, onBackground). Then one starts (count 1,
        // onBackToForeground).
        mStartedCount++;
        if (isBackground) {
            isBackground = false;
            for (AppStatusListener listener : mListeners) {
                listener.onBackToForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on every resume, so this is the latest resumed activity.
        mCurrentActivity = new WeakReference<>(activity);
        for (AppStatusListener listener : mListeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (AppStatusListener listener : mListeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
        if (mStartedCount <= 0) {
            mStartedCount = 0;
            isBackground = true;
            for (AppStatusListener listener : mListeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is the one held, so a newer current activity is
        // kept.
        if (mCurrentActivity != null && mCurrentActivity.get() == activity) {
            mCurrentActivity = null;
        }
        for (AppStatusListener listener : mListeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    /**
     * Started and stopped events reach listeners only as onBackToForeground and onBackground,
     * never one by one.
     */
    public interface AppStatusListener {
        void onActivityCreated(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityDestroyed(Activity activity);

        void onBackground();

        void onBackToForeground();
    }
}
