/*
 * Bridges the AppLovin MAX SDK to the mediation base class for rewarded, interstitial and banner
 * ads. Each format keeps one MAX object per unit id. That object is created with its listeners on
 * the first load and reused on later loads. Every load asks ApsAdLoader for a pre-bid first, and
 * ApsBidListener then starts the MAX load whatever the answer is. MAX callbacks come back through
 * per-unit listener objects, which turn them into the base class's notify calls tagged with the
 * secondary network name. Banners count as ready only after their listener has seen a load.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * AppLovin MAX: rewarded, interstitial and banner. Each load first asks APS for a pre-bid when the
 * request carries an APS unit id, and hands the bid (or its error) to MAX before the MAX load.
 */
public class ApplovinMaxAdapter extends MediationAdapter {

    private static final String TAG = "ADSDK_ApplovinMax";

    /**
     * Each map goes from unit id to MAX object. isValid checks them in the order rewarded,
     * interstitial, banner, so an id found in the rewarded map is answered from there first.
     */
    private final Map<String, MaxInterstitialAd> mInterAds = new HashMap<>();
    private final Map<String, MaxRewardedAd> mRewardedAds = new HashMap<>();
    private final Map<String, MaxAdView> mBannerAds = new HashMap<>();
    /**
     * Holds the banner unit ids whose view has reported a load. showBannerAd and isValid read
     * banner readiness from this set. Ids are added in BannerListener.onAdLoaded and removed only
     * in destroy.
     */
    private final Set<String> mLoadedBanners = new HashSet<>();

    @Override
    public void initSdk(Application application, Map<String, Object> extras, IInitListener listener) {
        // Init is left wholly to MaxInitHelper, which receives the caller's extras, such as the
        // APS app id and the list of unit ids.
        MaxInitHelper.init(application, extras, listener);
    }

    @Override
    public void loadRewardedVideoAd(RequestAd requestAd, IAdLoadListener listener) {
        String unitId = requestAd.getUnitId();
        // Runs before any MAX object is looked up and before the APS request starts, so whatever
        // it records for this request is in place before a callback can fire.
        setupLoad(requestAd, listener);
        MaxRewardedAd rewardedAd = mRewardedAds.get(unitId);
        // Listeners are attached only the first time a unit is seen. Later loads reuse the stored
        // ad and the listeners bound to it.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(unitId);
            rewardedAd.setListener(new RewardedListener(unitId));
            rewardedAd.setRevenueListener(new RevenueListener(unitId));
            mRewardedAds.put(unitId, rewardedAd);
        }
        // The request's extras decide the APS unit. The bid listener gets the ad's
        // setLocalExtraParameter and loadAd as method references, so one listener class serves all
        // three formats.
        String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.REWARDED, requestAd.getExtras());
        ApsAdLoader.loadReward(apsAdUnitId, new ApsBidListener(unitId, rewardedAd::setLocalExtraParameter, rewardedAd::loadAd));
    }

    @Override
    public void loadInterstitialAd(RequestAd requestAd, IAdLoadListener listener) {
        String unitId = requestAd.getUnitId();
        setupLoad(requestAd, listener);
        MaxInterstitialAd interstitialAd = mInterAds.get(unitId);
        // Same pattern as rewarded, but the listener is the plain AdListener, which has no reward
        // callback.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(unitId);
            interstitialAd.setListener(new AdListener(unitId));
            interstitialAd.setRevenueListener(new RevenueListener(unitId));
            mInterAds.put(unitId, interstitialAd);
        }
        String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.INTERSTITIAL, requestAd.getExtras());
        ApsAdLoader.loadInter(apsAdUnitId, new ApsBidListener(unitId, interstitialAd::setLocalExtraParameter, interstitialAd::loadAd));
    }

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize bannerSize, IAdLoadListener listener) {
        String unitId = requestAd.getUnitId();
        setupLoad(requestAd, listener);
        MaxAdView adView = mBannerAds.get(unitId);
        if (adView == null) {
            // The SDK's Application, set before init: a load replayed before initSdk needs it too.
            Application application = AppStatus.getInstance().getApplication();
            adView = new MaxAdView(unitId, application);
            adView.setListener(new BannerListener(unitId));
            adView.setRevenueListener(new RevenueListener(unitId));
            // The configured size is multiplied by the screen density to get pixels, then
            // truncated: 320x50 at density 2.75 gives 880x137.
            DisplayMetrics metrics = application.getResources().getDisplayMetrics();
            adView.setLayoutParams(new FrameLayout.LayoutParams((int) (bannerSize.getWidth() * metrics.density),
                    (int) (bannerSize.getHeight() * metrics.density)));
            mBannerAds.put(unitId, adView);
        }
        String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.BANNER, requestAd.getExtras());
        // As with full-screen ads, the APS result is set on the view through
        // setLocalExtraParameter before loadAd runs.
        ApsAdLoader.loadBanner(apsAdUnitId, new ApsBidListener(unitId, adView::setLocalExtraParameter, adView::loadAd));
    }

    @Override
    public void showRewardedVideoAd(String adUnitId, IAdShowListener listener) {
        MaxRewardedAd ad = mRewardedAds.get(adUnitId);
        // The ready flag is taken now. The lambda runs showAd only after showFullscreenAd has
        // checked that flag, so ad is non-null whenever the lambda runs.
        showFullscreenAd(adUnitId, listener, ad != null && ad.isReady(), activity -> ad.showAd(activity));
    }

    @Override
    public void showInterstitialAd(String adUnitId, IAdShowListener listener) {
        MaxInterstitialAd ad = mInterAds.get(adUnitId);
        showFullscreenAd(adUnitId, listener, ad != null && ad.isReady(), activity -> ad.showAd(activity));
    }

    @Override
    public void showBannerAd(String adUnitId, ViewGroup container, IAdShowListener listener) {
        // The listener is stored before the checks so that even the not-ready error reaches it.
        mAdShowListenerMap.put(adUnitId, listener);
        MaxAdView adView = mBannerAds.get(adUnitId);
        // All three must hold: a view exists for the unit, BannerListener has seen a load, and
        // there is a container to put the view in.
        if (adView == null || !mLoadedBanners.contains(adUnitId) || container == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("banner not ready"), new Bundle());
            return;
        }
        // The container shows only this banner; a banner still in another container leaves it.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
        // Unlike full-screen ads, the show notice goes out only after the view is in the
        // container.
        notifyCallAdShow(adUnitId);
    }

    @Override
    public boolean isValid(String adUnitId) {
        // Full-screen ads answer from MAX's own isReady. Only an id found in neither map falls
        // through to the banner set, so an unknown id gives false.
        MaxRewardedAd rewardedAd = mRewardedAds.get(adUnitId);
        if (rewardedAd != null) {
            return rewardedAd.isReady();
        }
        MaxInterstitialAd interstitialAd = mInterAds.get(adUnitId);
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        }
        return mLoadedBanners.contains(adUnitId);
    }

    /**
     * Only banners are held as views; the banner leaves its container and is dropped.
     */
    @Override
    public void destroy(String adUnitId) {
        // The view is taken out of the map, so a later load of this unit builds a new view with
        // fresh listeners. Rewarded and interstitial objects stay stored.
        MaxAdView adView = mBannerAds.remove(adUnitId);
        mLoadedBanners.remove(adUnitId);
        mRunningSet.remove(adUnitId);
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
        }
    }

    /**
     * Rewarded and interstitial show alike: a ready ad over the current activity, muted as set.
     */
    private void showFullscreenAd(String adUnitId, IAdShowListener listener, boolean ready, Consumer<Activity> show) {
        // Stored first so that the error below also reaches this listener.
        mAdShowListenerMap.put(adUnitId, listener);
        Activity activity = AppStatus.getInstance().getCurrentValidActivity();
        // Readiness is tested before the activity, so when both are missing the detail reads "not
        // ready".
        if (!ready || activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra(!ready ? "not ready" : "no activity"), new Bundle());
            return;
        }
        // The mute setting is pushed to the SDK right before every show, so a change to AdMute
        // takes effect on the next ad.
        applyMute();
        // The show notice goes out before showAd is called. A display failure then arrives later,
        // through onAdDisplayFailed.
        notifyCallAdShow(adUnitId);
        show.accept(activity);
    }

    private void applyMute() {
        AppLovinSdk.getInstance(AppStatus.getInstance().getApplication()).getSettings().setMuted(AdMute.isMuteAd());
    }

    /**
     * Every callback gets a bundle, empty if MAX passes no ad. secondary_network is added only
     * when an ad is given.
     */
    private static Bundle toExtras(MaxAd ad) {
        Bundle extras = new Bundle();
        if (ad != null) {
            extras.putString("secondary_network", ad.getNetworkName());
        }
        return extras;
    }

    /**
     * 204 is MAX's no fill.
     */
    private static AdError toAdError(MaxError error) {
        // NoFill goes back as the shared constant. Any other code becomes a new AdLoadFail copy
        // with the MAX code and message in its detail.
        if (error.getCode() == MaxErrorCode.NO_FILL) {
            return AdError.NoFill;
        }
        return AdError.AdLoadFail.extra("MAX: errorCode=" + error.getCode() + "   msg =  " + error.getMessage());
    }

    /**
     * Whatever APS answers, MAX loads next: a bid goes along as "amazon_ad_response", a failure as
     * "amazon_ad_error".
     */
    private class ApsBidListener implements ApsAdLoader.ApsAdListener {
        final String mUnitId;
        final BiConsumer<String, Object> mSetLocalExtraParameter;
        final Runnable mLoadAd;

        ApsBidListener(String unitId, BiConsumer<String, Object> setLocalExtraParameter, Runnable loadAd) {
            mUnitId = unitId;
            mSetLocalExtraParameter = setLocalExtraParameter;
            mLoadAd = loadAd;
        }

        /**
         * Every outcome of the APS request ends here, so the network-request notice is sent right
         * before each MAX load.
         */
        void loadAd() {
            notifyNetworkRequest(mUnitId);
            mLoadAd.run();
        }

        @Override
        public void onSuccess(DTBAdResponse response) {
            mSetLocalExtraParameter.accept("amazon_ad_response", response);
            loadAd();
        }

        @Override
        public void onFailure(com.amazon.device.ads.AdError adError) {
            mSetLocalExtraParameter.accept("amazon_ad_error", adError);
            loadAd();
        }

        /**
         * There is no APS result to pass on, so MAX loads without either APS parameter.
         */
        @Override
        public void onNotLoad() {
            loadAd();
        }
    }

    /**
     * Serves interstitials directly, and rewarded ads and banners through subclasses. It
     * implements the banner-view listener interface so one class fits all three. Each instance is
     * bound to one unit id and reports under that id, not the one MAX passes to onAdLoadFailed.
     */
    private class AdListener implements MaxAdViewAdListener {
        final String mUnitId;

        AdListener(String unitId) {
            mUnitId = unitId;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            LogUtil.i(TAG, "onAdLoaded: " + mUnitId);
            notifyLoadSuccess(mUnitId, toExtras(ad));
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            LogUtil.i(TAG, "onAdLoadFailed: " + mUnitId + " " + error.getCode());
            notifyLoadError(mUnitId, toAdError(error));
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            notifyAdShowReceived(mUnitId, toExtras(ad));
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            notifyAdClose(mUnitId, toExtras(ad));
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            notifyAdClick(mUnitId, toExtras(ad));
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Bundle extras = toExtras(ad);
            extras.putString("error_message", error.getMessage());
            notifyShowError(mUnitId, AdError.AdShowFail.extra(error.getMessage()), extras);
        }
    }

    /**
     * Adds the reward callback to the shared one. Only the ad's extras are reported; the MaxReward
     * itself is not passed on.
     */
    private class RewardedListener extends AdListener implements MaxRewardedAdListener {
        RewardedListener(String unitId) {
            super(unitId);
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            notifyRewardedVideoCompleted(mUnitId, toExtras(ad));
        }
    }

    private class BannerListener extends AdListener {
        BannerListener(String unitId) {
            super(unitId);
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // The unit is marked loaded before the base notice, so a show started from the
            // load-success callback already finds it ready.
            mLoadedBanners.add(mUnitId);
            super.onAdLoaded(ad);
        }
    }

    private class RevenueListener implements MaxAdRevenueListener {
        final String mUnitId;

        RevenueListener(String unitId) {
            mUnitId = unitId;
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // The revenue value comes straight from MAX's ad. One instance per unit is set when
            // the ad object is created, for all three formats.
            notifyAdRevenue(mUnitId, ad.getRevenue(), toExtras(ad));
        }
    }
}
