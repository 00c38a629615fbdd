// Stand-in for Amazon Publisher Services (com.amazon.device.ads.AdRegistration): registering an
// app key initializes APS; the flags set are kept.
package com.amazon.device.ads;

import android.content.Context;
import android.text.TextUtils;

public class AdRegistration {

    private static String sAppKey;
    private static boolean sTesting;
    private static boolean sLogging;
    private static DTBAdNetworkInfo sAdNetworkInfo;
    private static String[] sMraidVersions;
    private static MRAIDPolicy sMraidPolicy;

    private static final AdRegistration sInstance = new AdRegistration();

    private AdRegistration() {
    }

    /**
     * Only the key is kept and the context is ignored, where APS initializes with it; a null or
     * empty key leaves isInitialized false.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        sAppKey = appKey;
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return !TextUtils.isEmpty(sAppKey);
    }

    public static void enableTesting(boolean testing) {
        sTesting = testing;
    }

    public static void enableLogging(boolean logging) {
        sLogging = logging;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo adNetworkInfo) {
        sAdNetworkInfo = adNetworkInfo;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        sMraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        sMraidPolicy = policy;
    }
}
