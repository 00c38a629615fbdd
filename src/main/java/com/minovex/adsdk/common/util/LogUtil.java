package com.minovex.adsdk.common.util;

import android.util.Log;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.AdConfigManager;

/**
 * The ad SDK's log. Whether to log comes from the InitParameter's log flag (meta-data).
 */
public class LogUtil {

    public static boolean isShowLog() {
        InitParameter parameter = AdConfigManager.getInstance().getInitParameter();
        return parameter != null && parameter.isShowLog();
    }

    public static void i(String tag, String msg) {
        if (isShowLog()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
