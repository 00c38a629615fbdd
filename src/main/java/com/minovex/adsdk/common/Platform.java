package com.minovex.adsdk.common;

/**
 * Ad networks as the config names them: "applovinmax" for units (requestNetwork) and "aps" for the
 * attached pre-bid network (networkName).
 */
public enum Platform {
    APPLOVINMAX("applovinmax"),
    APS("aps"),
    UNKNOWN("unknown");

    private final String mName;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static Platform fromStr(String str) {
        for (Platform platform : values()) {
            if (platform.mName.equalsIgnoreCase(str)) {
                return platform;
            }
        }
        return UNKNOWN;
    }

    public boolean valid() {
        return this != UNKNOWN;
    }
}
