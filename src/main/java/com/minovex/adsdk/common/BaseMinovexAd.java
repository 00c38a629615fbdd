package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.debug.AdDebugManager;

/**
 * Flags shared by the facade and the adapters.
 */
public class BaseMinovexAd {

    public static boolean isShowLog() {
        return LogUtil.isShowLog();
    }

    /**
     * Test ads are asked for in the debug manager's dev mode.
     */
    public static boolean isTestMode() {
        return AdDebugManager.get().isDevMode();
    }
}
