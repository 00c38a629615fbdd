package com.minovex.adsdk;

import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IADListener;

/**
 * The game's entry for the calls MinovexMixer keeps to its package. Loads and shows go through
 * MinovexMixer.get().
 */
public class MinovexAd extends BaseMinovexAd {

    /**
     * A null listener unregisters.
     */
    public static void registerListener(String placementId, IADListener listener) {
        MinovexMixer.get().registerListener(placementId, listener);
    }

    public static void unRegisterListener(String placementId) {
        MinovexMixer.get().unRegisterListener(placementId);
    }

    public static boolean isReady(String placementId, String source, String showId) {
        return MinovexMixer.get().isReady(placementId, source, showId);
    }

    /**
     * The unit that could be shown, or an empty AdUnitInfo.
     */
    public static AdUnitInfo isValid(String placementId, String source) {
        return AdUnitInfo.generate(MinovexMixer.get().isValid(placementId, source));
    }

    public static void setLayoutResId(String placementId, String resName, int resId) {
        MinovexMixer.get().setLayoutResId(placementId, resName, resId);
    }

    public static void muteAd(boolean isMute) {
        MinovexMixer.get().muteAd(isMute);
    }

    public static void destroy(String placementId) {
        MinovexMixer.get().destroy(placementId);
    }
}
