package com.minovex.adsdk.common;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;

import java.util.Map;

/**
 * One ad network as the load strategies use it. Results come back through the listeners given
 * with each load and show.
 */
public interface Adapter {

    void initSdk(Application application, Map<String, Object> extras, IInitListener listener);

    void loadRewardedVideoAd(RequestAd requestAd, IAdLoadListener listener);

    void loadInterstitialAd(RequestAd requestAd, IAdLoadListener listener);

    void loadBannerAd(RequestAd requestAd, BannerSize bannerSize, IAdLoadListener listener);

    void showRewardedVideoAd(String adUnitId, IAdShowListener listener);

    void showInterstitialAd(String adUnitId, IAdShowListener listener);

    void showBannerAd(String adUnitId, ViewGroup container, IAdShowListener listener);

    /**
     * Whether a loaded ad is there to show.
     */
    boolean isValid(String adUnitId);

    /**
     * False while the unit is loading or has an ad to show.
     */
    boolean canLoad(String adUnitId);

    /**
     * Drops the unit's ad (a banner also leaves its container).
     */
    void destroy(String adUnitId);

    interface IAdLoadListener {
        void onLoadSuccess(String adUnitId, String loadAdId);

        void onLoadError(String adUnitId, String loadAdId, AdError adError);
    }

    interface IAdShowListener {
        void onADShow(String adUnitId, String errorMsg, Bundle bundle);

        void onADClick(String adUnitId, String errorMsg, Bundle bundle);

        void onADClose(String adUnitId, String errorMsg, Bundle bundle);

        void onRewardedVideoCompleted(String adUnitId, String errorMsg, Bundle bundle);

        void onShowError(String adUnitId, AdError adError);
    }
}
