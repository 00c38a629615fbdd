package com.minovex.adsdk.common;

/**
 * Ad formats. The config names them by {@link #name} (placementType, adType).
 */
public enum AdType {
    REWARDED("rewarded"),
    INTERSTITIAL("interstitial"),
    BANNER("banner"),
    NATIVE("native"),
    UNKNOWN("unknown");

    public final String name;

    AdType(String name) {
        this.name = name;
    }

    /**
     * Matches the name ignoring case; anything else is UNKNOWN.
     */
    public static AdType fromStr(String str) {
        for (AdType adType : values()) {
            if (adType.name.equalsIgnoreCase(str)) {
                return adType;
            }
        }
        return UNKNOWN;
    }

    public boolean valid() {
        return this != UNKNOWN;
    }
}
