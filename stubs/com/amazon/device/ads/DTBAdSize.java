// Stand-in for Amazon Publisher Services' slot size (com.amazon.device.ads.DTBAdSize).
package com.amazon.device.ads;

public class DTBAdSize {

    private final int mWidth;
    private final int mHeight;
    private final String mSlotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        mWidth = width;
        mHeight = height;
        mSlotUUID = slotUUID;
    }

    String getSlotUUID() {
        return mSlotUUID;
    }

    /**
     * A video slot (interstitial and rewarded).
     */
    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }
    }
}
