/*
 * Reads and writes three ad SDK settings as strings in the store returned by
 * SharedProxy.getAdSdkSharedProxy, each under its own fixed key. Each getter falls back to a
 * default when its key is absent.
 */
package com.minovex.adsdk.utils;

import android.content.Context;

import com.minovex.adsdk.common.SharedProxy;

public class ConfigUtils {
    /**
     * Changing a key string leaves values already stored under the old name unreachable.
     */
    private static final String SHARED_KEY_CONFIG_ID = "minovex_ad_config_id";
    private static final String SHARED_KEY_UAC_VERSION_ID = "minovex_ad_uac_version_id";
    private static final String SHARED_KEY_TOTAL_LTV = "minovex_ad_total_ltv";

    public static String getConfigId(Context context) {
        return SharedProxy.getAdSdkSharedProxy(context)
                .getString(SHARED_KEY_CONFIG_ID, "");
    }

    public static void setConfigId(Context context, String configId) {
        SharedProxy.getAdSdkSharedProxy(context)
                .setString(SHARED_KEY_CONFIG_ID, configId);
    }

    /**
     * Returns "" when no UAC version id has been stored yet.
     */
    public static String getUacVersionId(Context context) {
        return SharedProxy.getAdSdkSharedProxy(context)
                .getString(SHARED_KEY_UAC_VERSION_ID, "");
    }

    public static void setUacVersionId(Context context, String uacVersionId) {
        SharedProxy.getAdSdkSharedProxy(context)
                .setString(SHARED_KEY_UAC_VERSION_ID, uacVersionId);
    }

    /**
     * Returns "0" when no LTV has been stored yet.
     */
    public static String getTotalLTV(Context context) {
        return SharedProxy.getAdSdkSharedProxy(context)
                .getString(SHARED_KEY_TOTAL_LTV, "0");
    }

    /**
     * The double is stored in its String.valueOf form: 12.5 becomes "12.5" and 1.0E7 becomes
     * "1.0E7". A reader must parse it back, for example with Double.parseDouble.
     */
    public static void setTotalLTV(Context context, double totalLTV) {
        SharedProxy.getAdSdkSharedProxy(context)
                .setString(SHARED_KEY_TOTAL_LTV, String.valueOf(totalLTV));
    }
}
