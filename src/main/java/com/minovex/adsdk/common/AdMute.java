package com.minovex.adsdk.common;

/**
 * Whether ads play muted. The MAX adapter applies it at init and before each show.
 */
public class AdMute {

    private static volatile boolean sMute;

    public static void muteAd(boolean isMute) {
        sMute = isMute;
    }

    public static boolean isMuteAd() {
        return sMute;
    }
}
