package com.minovex.adsdk.common;

/**
 * Size of a banner in dp.
 */
public class BannerSize {
    private final int mWidth;
    private final int mHeight;

    public BannerSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The standard 320x50 banner.
     */
    public static BannerSize getDefault() {
        return new BannerSize(320, 50);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
