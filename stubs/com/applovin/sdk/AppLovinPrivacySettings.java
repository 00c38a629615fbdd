// Stand-in for the AppLovin MAX SDK's privacy flags (com.applovin.sdk.AppLovinPrivacySettings):
// keeps the flags set.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    /**
     * The flags are kept, but no ad here reads them, and the context is ignored; MAX passes them
     * on to its networks.
     */
    private static boolean sHasUserConsent;
    private static boolean sIsAgeRestrictedUser;
    private static boolean sDoNotSell;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        sIsAgeRestrictedUser = isAgeRestrictedUser;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sDoNotSell = doNotSell;
    }
}
