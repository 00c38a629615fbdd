/*
 * Adapts one mediation platform's banner, interstitial and rewarded ads to the SDK's
 * MediationAdapter contract, and leaves the platform-specific load and show calls to abstract
 * subclass hooks. The public load methods all go through loadAdInternal, which checks the request
 * and then either runs the subclass loader at once or defers it until initialization reports back.
 * Subclasses hand loaded ads back through onAdReady, which keeps one entry per unit id in
 * readyAds. The show methods go through showAdInternal, which takes an ad from the preloaded store
 * or from readyAds and checks its type before passing it to the subclass. The last shown ad per
 * unit is held weakly so that a close, a show error or a newer show can destroy it; no locking
 * guards these HashMaps.
 */
package com.minovex.adsdk.mediation.admobmediation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.CallSuper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Consumer;

import preload.PreloadedAdStore;

import logging.AdLog;

import reporting.AdEventReporter;

public abstract class AdmobMediationAdapter extends MediationAdapter {
    private static final String TAG = "AdmobMediationAdapter";
    /**
     * Holds at most one loaded ad per unit id, wrapped in a ResponseAd for expiry checks; a later
     * onAdReady for the same unit replaces the entry, and pollAd removes it when showing.
     */
    private final Map<String, ResponseAd> readyAds = new HashMap<>();
    /**
     * References are weak, so this map never keeps a shown ad alive; once the ad has been
     * collected, removeOrDestroyAd and replaceShownAd find null and skip destroying it.
     */
    private final Map<String, WeakReference<Object>> weakShownAds = new HashMap<>();
    /**
     * isValid, canLoad and pollAd consult this store before readyAds, so a preloaded ad always
     * takes precedence over an on-demand one.
     */
    protected final PreloadedAdStore preloadedAdStore = new PreloadedAdStore();
    protected final AdEventReporter eventReporter = new AdEventReporter(this, TAG);

    /**
     * @return platform name
     */
    @Override
    public String getPlatform() {
        return Platform.ADMOBMEDIATION.getName();
    }

    /**
     * @return 版本号
     */
    @Override
    public String getPlatformVersion() {
        return "24.5.0.61100-admobmediation-v11-SNAPSHOT";
    }

    /**
     * A null loadWorker is treated as a programming error and throws before the request is even
     * checked. Any other bad input is only logged and reported: with a null requestAd, both ids
     * fall back to "" so the report never carries null, and setupLoadParameters is not called.
     */
    protected void loadAdInternal(AdType adType, String loadMethodName, RequestAd requestAd,
                                  Adapter.IAdLoadListener loadListener,
                                  Consumer<RequestAd> loadWorker) {
        if (loadWorker == null) {
            throw new IllegalArgumentException("No loadWorker, How do you want to load ?");
        }

        String unitId = requestAd == null ? "" : requestAd.getUnitId();
        String requestId = requestAd == null ? "" : requestAd.getAdRequestId();

        if (requestAd != null && !TextUtils.isEmpty(requestAd.getUnitId())) {
            setupLoadParameters(requestAd, loadListener);
            // setupLoadParameters has already run on both branches. When initialization is not
            // finished, cacheLoad stores a callback under the unit id, and onInitResult later
            // either runs the worker or reports a load error.
            if (isInit) {
                AdLog.debug(TAG, loadMethodName + ": Initialization is finished, start load " + unitId);
                loadWorker.accept(requestAd);
            } else {
                AdLog.debug(TAG, loadMethodName + ": Initialization is in progress, delayed load " + unitId);
                cacheLoad(unitId, (success, error) -> onInitResult(loadMethodName, loadWorker,
                        requestAd, unitId, success, error));
            }
        } else {
            String failedMsg = loadMethodName + " failed: RequestAd or unitId in requestAd is empty in " +
                    loadMethodName;
            AdLog.warn(TAG, failedMsg);
            eventReporter.reportLoadError(adType, unitId, requestId, "requestAd or unitId is empty");
        }
    }

    /**
     * Runs once initialization finishes for a deferred load. On failure the request id comes from
     * getAdRequestId for the unit, not from requestAd, and the init error is passed through
     * notifyLoadError unchanged.
     */
    private void onInitResult(String loadMethodName, Consumer<RequestAd> loadWorker,
                              RequestAd requestAd, String unitId, boolean success,
                              AdError error) {
        AdLog.debug(TAG, loadMethodName + ": Init callback, is success: " + success);
        if (success) {
            loadWorker.accept(requestAd);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), error);
        }
    }

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize bannerSize, Adapter.IAdLoadListener listener) {
        // The lambda captures the outer requestAd and bannerSize, so the banner loader receives
        // the request's extras as its server parameters.
        loadAdInternal(AdType.BANNER, "loadBannerAd", requestAd, listener, ad -> loadBannerWithSize(requestAd,
                bannerSize, ad));
    }

    private void loadBannerWithSize(RequestAd requestAd, BannerSize bannerSize, RequestAd ad) {
        doLoadBanner(requestAd, bannerSize, requestAd.getExtras());
    }

    @Override
    public void loadInterstitialAd(RequestAd requestAd, Adapter.IAdLoadListener listener) {
        loadAdInternal(AdType.INTERSTITIAL, "loadInterstitialAd", requestAd, listener, this::doLoadInterstitial);
    }

    @Override
    public void loadRewardedVideoAd(RequestAd requestAd, Adapter.IAdLoadListener listener) {
        loadAdInternal(AdType.REWARDED, "loadRewardedVideoAd", requestAd, listener, this::doLoadRewarded);
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup container, Adapter.IAdShowListener showListener) {
        showAdInternal("showBannerAd", unitId, AdType.BANNER, showListener, AdView.class, ad -> showBannerView(unitId,
                container, ad));
    }

    private void showBannerView(String unitId, ViewGroup container, AdView adView) {
        doShowBanner(unitId, adView, container);
    }

    @Override
    public void showInterstitialAd(String unitId, Adapter.IAdShowListener showListener) {
        showAdInternal("showInterstitialAd", unitId, AdType.INTERSTITIAL, showListener, InterstitialAd.class,
                ad -> showInterstitialView(unitId, ad));
    }

    private void showInterstitialView(String unitId, InterstitialAd ad) {
        doShowInterstitial(unitId, ad);
    }

    @Override
    public void showRewardedVideoAd(String unitId, Adapter.IAdShowListener showListener) {
        showAdInternal("showRewardedVideoAd", unitId, AdType.REWARDED, showListener, RewardedAd.class,
                ad -> showRewardedView(unitId, ad));
    }

    private void showRewardedView(String unitId, RewardedAd ad) {
        doShowRewarded(unitId, ad);
    }

    /**
     * The checks run in this order: an empty unit id or a null class is reported and returns
     * before any listener is registered, while a null worker throws. Once those pass, the listener
     * is registered before polling, so it stays registered for the unit even when no ad is found.
     * Polling consumes the ad: a second show with no new load finds nothing and reports "no cached
     * ad to show."
     */
    protected <T> void showAdInternal(String showMethodName, String unitId, AdType adType,
                                      Adapter.IAdShowListener showListener, Class<T> clz, Consumer<T> showWorker) {
        if (TextUtils.isEmpty(unitId)) {
            String failed = showMethodName + "failed: AdUnitId is empty.";
            AdLog.warn(TAG, failed);
            eventReporter.reportShowError(adType, unitId, "AdUnitId is empty");
            return;
        }

        if (clz == null) {
            String failed = showMethodName + "failed: TypeClass is null.";
            AdLog.warn(TAG, failed);
            eventReporter.reportShowError(adType, unitId, "TypeClass is null");
            return;
        }

        if (showWorker == null) {
            throw new IllegalArgumentException("No showWorker, How do you want to show ?");
        }
        registerShowListener(unitId, showListener);

        T adInstance = pollAd(unitId, adType, clz);
        if (adInstance != null) {
            // The new ad is recorded before the worker runs, so any older, still-reachable ad
            // shown for this unit is destroyed first.
            replaceShownAd(unitId, adInstance);
            showWorker.accept(adInstance);
        } else {
            String errorMsg = showMethodName + " error: No ad instance found for unitId: " + unitId;
            AdLog.warn(TAG, errorMsg);
            eventReporter.reportShowError(adType, unitId, "no cached ad to show.");
        }
    }

    /**
     * Returns true for a preloaded ad; otherwise it needs a non-expired readyAds entry. An expired
     * entry is not removed here, so it stays in the map until pollAd or a newer onAdReady replaces
     * it.
     */
    @Override
    public boolean isValid(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            AdLog.warn(TAG, "isValid: adUnitId is empty.");
            return false;
        }

        if (preloadedAdStore.hasPreloadedAd(getApplicationCtx(), unitId)) {
            //for preload ad mode.
            return true;
        }

        //for on demand load mode.
        if (readyAds.isEmpty()) {
            AdLog.debug(TAG, "isValid: no ready ads.");
            return false;
        }
        ResponseAd responseAd = readyAds.getOrDefault(unitId, null);
        if (responseAd == null) {
            AdLog.debug(TAG, "isValid: ad with " + unitId + " is not found.");
            return false;
        } else {
            //drop long time created ads.
            return !responseAd.isExpired();
        }
    }

    /**
     * mRunningSet comes from the superclass; while the unit is in it, a second load is refused.
     * For example, a unit with a non-expired ready ad returns false, and the same unit returns
     * true once that ad expires, letting a reload overwrite it.
     */
    @Override
    public boolean canLoad(String unitId) {
        if (mRunningSet.contains(unitId)) {
            AdLog.debug(TAG, "canLoad: Ad Unit with id: " + unitId + " is loading.");
            return false;
        }

        if (preloadedAdStore.hasPreloadedAd(getApplicationCtx(), unitId)) {
            //for preload ad mode.
            AdLog.debug(TAG, "canLoad: Ad Unit with id: " + unitId + " is preloaded.");
            return false;
        }

        ResponseAd responseAd = readyAds.getOrDefault(unitId, null);
        return responseAd == null || responseAd.isExpired();
    }

    /**
     * Builds a fresh RequestAd from the ids and type, so the stored response does not share the
     * caller's request object.
     */
    private ResponseAd createResponseAd(String unitId, String requestId, AdType adType, Object ad) {
        return new ResponseAd(new RequestAd(unitId, requestId, adType), ad);
    }

    @Override
    public void notifyAdClose(String unitId, String requestId, Bundle extras) {
        // The superclass is notified first, then the shown ad for the unit is released.
        super.notifyAdClose(unitId, requestId, extras);
        removeOrDestroyAd(unitId);
    }

    @Override
    public void notifyShowError(String unitId, AdError adError) {
        super.notifyShowError(unitId, adError);
        removeOrDestroyAd(unitId);
    }

    @Override
    public void notifyShowError(String unitId, String requestId, AdError adError, Bundle extras) {
        super.notifyShowError(unitId, requestId, adError, extras);
        removeOrDestroyAd(unitId);
    }

    @Override
    public void notifyLoadError(String unitId, String requestId, AdError adError) {
        super.notifyLoadError(unitId, requestId, adError);
    }

    /**
     * Removing the entry first means a later close or error for the same unit finds nothing and
     * destroys nothing twice. Throwables are caught and logged so that a failing destroy cannot
     * break the notification path that called this.
     */
    private void removeOrDestroyAd(String unitId) {
        try {
            WeakReference<Object> adRef = weakShownAds.remove(unitId);
            if (adRef != null && adRef.get() != null) {
                Object adObject = adRef.get();
                destroyAd(adObject);
            }
        } catch (Throwable e) {
            AdLog.error(TAG, "removeOrDestroyAdIfDead err", e);
        }
    }

    /**
     * Only AdView and NativeAd are destroyed; interstitial, rewarded and unknown objects pass
     * through untouched. An AdView is first detached from its parent ViewGroup so the container
     * does not keep showing a destroyed view.
     */
    protected void destroyAd(Object adObject) {
        try {
            if (adObject instanceof AdView) {
                AdView adView = (AdView) adObject;
                ViewParent parent = adView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adView);
                }
                adView.destroy();
            } else if (adObject instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) adObject;
                nativeAd.destroy();
            }

        } catch (Throwable e) {
            AdLog.error(TAG, "tryDestroyAd err", e);
        }
    }

    /**
     * @return adActivity set
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on every call, so callers may change it without affecting later
        // calls. Each entry is the fully qualified class name of an activity that an ad SDK opens
        // to show its ad.
        final HashSet<String> temp = new HashSet<>();
        temp.add("com.applovin.adview.AppLovinFullscreenActivity");
        temp.add("com.applovin.sdk.AppLovinWebViewActivity");
        temp.add("com.applovin.adview.AppLovinInterstitialActivity");

        temp.add("com.facebook.ads.AudienceNetworkActivity");

        temp.add("com.google.android.gms.ads.AdActivity");
        temp.add("com.google.android.gms.ads.OutOfContextTestingActivity");
        temp.add("com.google.android.gms.ads.NotificationHandlerActivity");
        temp.add("com.google.android.gms.common.api.GoogleApiActivity");

        temp.add("com.mbridge.msdk.activity.MBCommonActivity");
        temp.add("com.mbridge.msdk.out.LoadingActivity");
        temp.add("com.mbridge.msdk.reward.player.MBRewardVideoActivity");
        temp.add("com.mbridge.msdk.newreward.player.MBRewardVideoActivity");

        temp.add("com.inmobi.ads.rendering.InMobiAdActivity");

        temp.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        temp.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        temp.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        temp.add("com.fyber.inneractive.sdk.activities.InternalStoreWebpageActivity");
        temp.add("com.fyber.inneractive.sdk.activities.FyberReportAdActivity");

        temp.add("com.vungle.ads.internal.ui.VungleActivity");
        temp.add("com.vungle.warren.ui.VungleActivity");
        temp.add("com.vungle.warren.ui.VungleFlexViewActivity");

        temp.add("com.unity3d.services.ads.adunit.AdUnitActivity");
        temp.add("com.unity3d.services.ads.adunit.AdUnitTransparentActivity");
        temp.add("com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity");
        temp.add("com.unity3d.services.ads.adunit.AdUnitSoftwareActivity");
        temp.add("com.unity3d.ads.adplayer.FullScreenWebViewDisplay");

        temp.add("com.ironsource.sdk.controller.ControllerActivity");
        temp.add("com.ironsource.sdk.controller.InterstitialActivity");
        temp.add("com.ironsource.sdk.controller.OpenUrlActivity");
        temp.add("com.ironsource.mediationsdk.testSuite.TestSuiteActivity");

        temp.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.fullscreen.FullscreenWebviewActivity");
        temp.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity");
        temp.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity");
        temp.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity");

        temp.add("com.five_corp.ad.AdActivity");
        temp.add("com.five_corp.ad.AdReportDialogActivity");

        temp.add("com.amazon.aps.ads.activity.ApsInterstitialActivity");
        temp.add("com.amazon.device.ads.DTBInterstitialActivity");
        temp.add("com.amazon.device.ads.DTBAdActivity");

        temp.add("com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity");
        temp.add("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity");
        temp.add("com.pubmatic.sdk.common.browser.POBInternalBrowserActivity");

        temp.add("io.bidmachine.nativead.view.VideoPlayerActivity");
        temp.add("io.bidmachine.rendering.ad.fullscreen.FullScreenActivity");
        temp.add("io.bidmachine.iab.mraid.MraidActivity");
        temp.add("io.bidmachine.iab.vast.activity.VastActivity");

        temp.add("net.pubnative.lite.sdk.consent.UserConsentActivity");
        temp.add("net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity");
        temp.add("net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity");
        temp.add("net.pubnative.lite.sdk.rewarded.activity.MraidRewardedActivity");
        temp.add("net.pubnative.lite.sdk.rewarded.activity.VastRewardedActivity");
        temp.add("net.pubnative.lite.sdk.contentinfo.AdFeedbackActivity");
        temp.add("net.pubnative.lite.sdk.utils.browser.BrowserActivity");
        return temp;
    }

    /**
     * A null ad still reports load success but stores nothing, so showing that unit can then only
     * succeed through the preloaded store. A non-null ad replaces any earlier ready entry for the
     * unit.
     */
    public void onAdReady(String unitId, String requestId, Object ad, AdType adType, Bundle extras) {
        if (ad != null) {
            readyAds.put(unitId, createResponseAd(unitId, requestId, adType, ad));
        }
        notifyLoadSuccess(unitId, requestId, extras);
    }

    /**
     * serverParams receives requestAd.getExtras() from loadBannerWithSize.
     */
    protected abstract void doLoadBanner(RequestAd requestAd, BannerSize bannerSize, Map<String, Object> serverParams);

    /**
     * Receives the AdView that pollAd took from readyAds, together with the caller's container.
     */
    protected abstract void doShowBanner(String unitId, AdView adView, ViewGroup container);

    /**
     * Invoked either directly by loadAdInternal or after initialization through onInitResult; the
     * result should come back through onAdReady so showInterstitialAd can find it.
     */
    protected abstract void doLoadInterstitial(RequestAd requestAd);

    protected abstract void doShowInterstitial(String unitId, InterstitialAd ad);

    /**
     * Follows the same flow as doLoadInterstitial, but its result must be a RewardedAd for
     * showRewardedVideoAd to accept it.
     */
    protected abstract void doLoadRewarded(RequestAd requestAd);

    protected abstract void doShowRewarded(String unitId, RewardedAd ad);

    /**
     * A second registration for the same unit replaces the earlier listener in the superclass map.
     */
    @CallSuper
    protected void registerShowListener(String unitId, Adapter.IAdShowListener showListener) {
        mAdShowListenerMap.put(unitId, showListener);
    }

    /**
     * Tries the preloaded store first. getPreloadedAd returns null for banners, and
     * isInstance(null) is false, so banners always fall through to readyAds. When a preloaded ad
     * matches, the readyAds entry is left in place. Otherwise the ready entry is removed before
     * its checks, so an expired or wrongly typed ad is dropped and null is returned. For example,
     * an InterstitialAd stored for a unit polled with RewardedAd.class is lost.
     */
    protected <T> T pollAd(String unitId, AdType adType, Class<T> clz) {
        Object fromPreload = getPreloadedAd(unitId, adType);
        if (clz.isInstance(fromPreload)) {
            //check with preload.
            try {
                AdLog.debug(TAG, "pollAdFromReadyAds: from preload, unitId = " + unitId);
                return clz.cast(fromPreload);
            } catch (Throwable e) {
                AdLog.error(TAG, "pollAdFromReadyAds err", e);
            }
        }
        ResponseAd responseAd = readyAds.remove(unitId);
        if (responseAd == null) {
            AdLog.warn(TAG, "pollAdFromReadyAds failed: responseAd is null for unitId: "+unitId);
            return null;
        }
        if (responseAd.isExpired()) {
            AdLog.warn(TAG, "pollAdFromReadyAds failed: ad for unitId: " + unitId + "is expired, load more than 1h.");
            return null;
        }

        Object ad = responseAd.getAd();
        if (clz.isInstance(ad)) {
            try {
                AdLog.debug(TAG, "pollAdFromReadyAds: from ready, unitId = " + unitId);
                return clz.cast(ad);
            } catch (Throwable e) {
                AdLog.error(TAG, "pollAdFromReadyAds err", e);
            }
        } else {
            AdLog.warn(TAG, "pollAdFromReadyAds failed: " + ad + " is not a instance of " + clz);
        }
        return null;
    }

    /**
     * Only interstitial and rewarded types have preloaded stores, and both are polled with the
     * home activity rather than the application context used by isValid and canLoad.
     */
    private Object getPreloadedAd(String unitId, AdType adType) {
        Object preloadAd = null;
        if (adType == AdType.INTERSTITIAL) {
            preloadAd = preloadedAdStore.pollInterstitial(getHomeActivity(), unitId);
        } else if (adType == AdType.REWARDED) {
            preloadAd = preloadedAdStore.pollRewarded(getHomeActivity(), unitId);
        }
        return preloadAd;
    }

    /**
     * When the same object is shown again, for example the same AdView, it is not destroyed. Only
     * a different, still-reachable previous ad is destroyed before the new weak reference replaces
     * it.
     */
    @CallSuper
    protected void replaceShownAd(String unitId, Object adObject) {
        WeakReference<Object> adRef = weakShownAds.remove(unitId);
        if (adRef != null && adRef.get() != null) {
            Object old = adRef.get();
            if (old != adObject) {
                destroyAd(old);
            }
        }
        // track the ad now shown for this unit, so it can be destroyed later
        weakShownAds.put(unitId, new WeakReference<>(adObject));
    }

}
