package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/**
 * The game's listener for one placement, registered through MinovexAd.registerListener.
 */
public interface IADListener {
    void onADShow(String adUnitId);

    void onADClick(String adUnitId);

    void onADClose(String adUnitId);

    void onShowError(String adUnitId, AdError adError);

    void onRewardedVideoCompleted(String adUnitId);
}
