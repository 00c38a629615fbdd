package com.minovex.adsdk.utils;

import android.content.Context;

import com.minovex.adsdk.common.SharedProxy;

public class ConfigUtils {
    private static final String SHARED_KEY_CONFIG_ID = "minovex_ad_config_id";

    /**
     * Returns "" when no config id has been stored yet.
     */
    public static String getConfigId(Context context) {
        return SharedProxy.getAdSdkSharedProxy(context)
                .getString(SHARED_KEY_CONFIG_ID, "");
    }

    public static void setConfigId(Context context, String configId) {
        SharedProxy.getAdSdkSharedProxy(context)
                .setString(SHARED_KEY_CONFIG_ID, configId);
    }
}
