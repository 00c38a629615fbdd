/*
 * Wraps the process-wide uncaught-exception handler so a registered listener's onRefresh runs
 * before the crash reaches the handler installed earlier. The first getInstance call installs the
 * wrapper; later calls return the same object.
 */
package lifecycle;

import androidx.annotation.NonNull;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static volatile CrashReporter instance;
    private ForegroundListener callback;
    /**
     * Field initializers run before the constructor body, so this captures the earlier handler
     * before the constructor replaces it with this object; swapping that order would make the
     * wrapper forward crashes to itself.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private CrashReporter() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashReporter getInstance() {
        // Double-checked locking on the volatile field means the constructor, and so the handler
        // swap, runs at most once.
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    public void setCallback(ForegroundListener foregroundListener) {
        this.callback = foregroundListener;
    }

    // Lets the listener run first, then hands the crash to the previously installed handler.
    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        try {
            try {
                ForegroundListener foregroundListener = this.callback;
                if (foregroundListener != null) {
                    foregroundListener.onRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable error) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
            throw error;
        }
        // With no earlier handler, nothing more happens after the listener.
        if (defaultHandler == null) {
            return;
        }
        defaultHandler.uncaughtException(thread, throwable);
    }
}
