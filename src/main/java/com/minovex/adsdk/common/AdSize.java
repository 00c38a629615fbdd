package com.minovex.adsdk.common;

/**
 * Size of a splash ad in dp.
 */
public class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * A full-screen portrait size.
     */
    public static AdSize getDefaultAdSize() {
        return new AdSize(320, 480);
    }
}
