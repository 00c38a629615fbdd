/*
 * Maps each ad format to its MAX load strategy for a placement id. Only the reward, interstitial
 * and banner formats get an object; the native and splash requests return null.
 */
package com.minovex.adsdk.ad.strategy;

import com.minovex.adsdk.ad.max.banner.MaxBannerLoadImpl;
import com.minovex.adsdk.ad.max.inter.MaxInterLoadImpl;
import com.minovex.adsdk.ad.max.reward.MaxRewardLoadImpl;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.LoadStrategyFactory;

public class MAXStrategyFactory implements LoadStrategyFactory {
    @Override
    public LoadApi createRewardLoadApi(String placementId) {
        return new MaxRewardLoadImpl(placementId);
    }

    @Override
    public LoadApi createInterLoadApi(String placementId) {
        return new MaxInterLoadImpl(placementId);
    }

    @Override
    public LoadApi createBannerLoadApi(String placementId) {
        return new MaxBannerLoadImpl(placementId);
    }

    @Override
    public LoadApi createNativeLoadApi(String placementId) {
        // Callers must handle this null; NativeAd checks for it before every call.
        return null;
    }

    @Override
    public LoadApi createSplashAdLoadApi(String placementId) {
        return null;
    }
}
