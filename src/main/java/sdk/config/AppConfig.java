/*
 * Process-wide settings object, built once, lazily and thread-safely, by the holder class on the
 * first getInstance call; status starts at -1.
 */
package sdk.config;

import android.text.TextUtils;

public class AppConfig {

    private int status = -1;
    private boolean enabled;
    private String token;

    public static AppConfig getInstance() {
        return InstanceHolder.instance;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * False when the token is null or empty.
     */
    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    private AppConfig() {
    }

    private static class InstanceHolder {
        private static final AppConfig instance = new AppConfig();
    }
}
