package com.minovex.push;

import t9.SdkConfig;

/**
 * The push side's entry: the Application starts it; the game sets the luid through it.
 */
public class PushSdk {

    public static boolean isDebug() {
        return SdkConfig.getInstance().isDebug();
    }
}
