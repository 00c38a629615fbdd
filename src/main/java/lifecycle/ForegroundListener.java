/*
 * Callbacks for app lifecycle events, a periodic tick and a crash-time refresh.
 */
package lifecycle;

public interface ForegroundListener {
    void onBackground();

    void onBackToForeground();

    void onFirstLaunch();

    void onRefresh();

    void onSessionExpired();

    void onTick();
}
