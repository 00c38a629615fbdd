/*
 * Tracks whether the app is in the foreground by counting started activities minus stopped ones,
 * ignoring any activity class the session manager excludes, and reports changes to one listener.
 * The first created activity records the launch source and fires onFirstLaunch. A start after the
 * count has reached zero fires onBackToForeground, preceded by onSessionExpired when the time away
 * exceeds the configured timeout. While in the foreground, a main-thread handler calls onTick at a
 * fixed interval, and going to the background cancels it. A listener set after the first activity
 * is created never receives onFirstLaunch.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import session.SessionManager;

public class ForegroundMonitor {
    private static volatile ForegroundMonitor instance;
    /**
     * Started minus stopped activities among those not excluded; it changes only in the lifecycle
     * callbacks below.
     */
    private int activeCount;
    // Set when the last started activity has stopped.
    private volatile boolean inBackground;

    /**
     * Bound to the main looper, so ticks run on the same thread that delivers the activity
     * lifecycle callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ForegroundListener listener;
    /**
     * Wall-clock milliseconds of the last move to the background, compared on return to decide
     * session expiry.
     */
    private long lastBackgroundTime;
    /**
     * Becomes true after the first non-excluded activity is created, even when no listener was
     * set.
     */
    private volatile boolean launched;

    /**
     * Empty lifecycle callbacks, so the subclass in register overrides only created, started and
     * stopped.
     */
    private static class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        private ActivityLifecycleAdapter() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    private ForegroundMonitor() {
    }

    private void cancelTicks() {
        // A null token removes every pending post on this handler, and scheduleTick is the only
        // code here that posts to it.
        this.handler.removeCallbacksAndMessages(null);
    }

    public static ForegroundMonitor getInstance() {
        if (instance == null) {
            synchronized (ForegroundMonitor.class) {
                if (instance == null) {
                    instance = new ForegroundMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Each tick posts the next one, so ticks repeat every tickInterval until cancelTicks removes
     * the pending post.
     */
    private void onTick() {
        this.listener.onTick();
        scheduleTick();
    }

    // 2 marks a launch from a push notification click, 1 any other launch.
    private void reportLaunchSource(Intent intent) {
        try {
            if (intent != null && intent.getBooleanExtra("hms_push_click_intent", false)) {
                SessionManager.getInstance().setLaunchType(2);
                // Removing the extra keeps the same intent from being counted as a push click
                // again on a later return to the foreground.
                intent.removeExtra("hms_push_click_intent");
            } else {
                SessionManager.getInstance().setLaunchType(1);
            }
        } catch (Exception e) {
            SessionManager.getInstance().setLaunchType(1);
            e.printStackTrace();
        }
    }

    private void scheduleTick() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ForegroundMonitor.this.onTick();
            }
        }, config.TrackingConfig.tickInterval);
    }

    /**
     * Called on moving to the background, so a later return to this activity's intent is not
     * reported as a push launch.
     */
    private void clearClickExtra(Intent intent) {
        if (intent != null) {
            try {
                intent.removeExtra("hms_push_click_intent");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLaunched() {
        return this.launched;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (SessionManager.getInstance().isExcluded(activity.getClass())) {
                    return;
                }
                // Runs only once per process; later activity creations skip this block.
                if (!ForegroundMonitor.this.launched) {
                    ForegroundMonitor.this.reportLaunchSource(activity.getIntent());
                    if (ForegroundMonitor.this.listener != null) {
                        ForegroundMonitor.this.listener.onFirstLaunch();
                        // Ticks start only when a listener exists at first launch.
                        ForegroundMonitor.this.scheduleTick();
                    }
                    ForegroundMonitor.this.launched = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (SessionManager.getInstance().isExcluded(activity.getClass())) {
                    return;
                }
                // The post-increment tests the old count, so after all activities stopped (count
                // 0, inBackground true) the next start passes the test and raises the count to 1.
                // inBackground starts false, so the first start after launch fires nothing here.
                if (ForegroundMonitor.this.activeCount++ >= 0 && ForegroundMonitor.this.inBackground) {
                    ForegroundMonitor.this.inBackground = false;
                    if (ForegroundMonitor.this.listener != null) {
                        ForegroundMonitor.this.scheduleTick();
                        // Math.abs keeps a backwards clock change from yielding a negative gap;
                        // for example, leaving at 1,000 and returning at 40,000 with a 30,000
                        // timeout gives 39,000, so onSessionExpired fires before
                        // onBackToForeground.
                        if (Math.abs(System.currentTimeMillis() - ForegroundMonitor.this.lastBackgroundTime) > config.SessionConfig.sessionTimeout) {
                            ForegroundMonitor.this.listener.onSessionExpired();
                        }
                        // The launch type is set before onBackToForeground, so the listener runs
                        // after the new value is stored.
                        ForegroundMonitor.this.reportLaunchSource(activity.getIntent());
                        ForegroundMonitor.this.listener.onBackToForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (SessionManager.getInstance().isExcluded(activity.getClass())) {
                    return;
                }
                ForegroundMonitor.this.activeCount--;
                // Using <= 0 means an unbalanced count below zero still reads as background.
                ForegroundMonitor.this.inBackground = ForegroundMonitor.this.activeCount <= 0;
                if (ForegroundMonitor.this.inBackground && ForegroundMonitor.this.listener != null) {
                    // The timestamp, tick cancelling and extra clearing all happen only when a
                    // listener is set.
                    ForegroundMonitor.this.lastBackgroundTime = System.currentTimeMillis();
                    ForegroundMonitor.this.cancelTicks();
                    ForegroundMonitor.this.clearClickExtra(activity.getIntent());
                    ForegroundMonitor.this.listener.onBackground();
                }
            }
        });
    }

    public void setListener(ForegroundListener foregroundListener) {
        this.listener = foregroundListener;
    }
}
