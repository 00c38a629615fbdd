// Stand-in for PubMatic OpenWrap (com.pubmatic.sdk.common.OpenWrapSDK): keeps the settings given.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public class OpenWrapSDK {

    /**
     * Only All and Off exist here; OpenWrap's LogLevel also has levels such as Debug and Error.
     */
    public enum LogLevel {
        All, Off
    }

    private static String sCCPA;
    private static POBApplicationInfo sApplicationInfo;
    private static LogLevel sLogLevel = LogLevel.Off;
    private static boolean sAllowLocationAccess = true;

    public static void setCCPA(String ccpa) {
        sCCPA = ccpa;
    }

    public static void setApplicationInfo(POBApplicationInfo applicationInfo) {
        sApplicationInfo = applicationInfo;
    }

    public static void setLogLevel(LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    public static void allowLocationAccess(boolean allow) {
        sAllowLocationAccess = allow;
    }
}
