/*
 * Keeps process-wide debug settings in one lazily created singleton: a developer-mode flag that
 * can only be switched on, an optional test ad config path whose non-null, non-empty presence
 * turns on test config mode, and a debug RAM value.
 */
package com.minovex.adsdk.debug;

import android.text.TextUtils;

public class AdDebugManager{
    private boolean isDevMode;
    private String mTestAdConfigPath;
    /**
     * -1 until setDebugRam is called.
     */
    private int debugRam = -1;

    private AdDebugManager() {}

    private static class Holder {
        private static final AdDebugManager singleton = new AdDebugManager();
    }

    public static AdDebugManager get() {
        return Holder.singleton;
    }

    public void openDevMode() {
        isDevMode = true;
    }

    public void setTestAdConfigPath(String path) {
        mTestAdConfigPath = path;
    }

    public boolean isDevMode() {
        return isDevMode;
    }

    public boolean isTestAdConfig() {
        return !TextUtils.isEmpty(getTestAdConfigPath());
    }

    public String getTestAdConfigPath() {
        return mTestAdConfigPath;
    }

    public int getDebugRam() {
        return debugRam;
    }

    public void setDebugRam(int ram) {
        debugRam = ram;
    }

}
