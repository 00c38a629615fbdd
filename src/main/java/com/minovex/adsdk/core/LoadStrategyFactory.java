package com.minovex.adsdk.core;

/**
 * Makes the load strategy of each ad format for a placement.
 */
public interface LoadStrategyFactory {
    LoadApi createRewardLoadApi(String placementId);

    LoadApi createInterLoadApi(String placementId);

    LoadApi createBannerLoadApi(String placementId);

    LoadApi createNativeLoadApi(String placementId);

    LoadApi createSplashAdLoadApi(String placementId);
}
