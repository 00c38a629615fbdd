/*
 * Connects the mediation layer to the Google Mobile Ads SDK, loading and showing banner,
 * interstitial and rewarded ads. Each load builds an AdRequest by passing one shared builder
 * through every registered RequestModifier, then hands it to the AdmobRequestLoader. Shows attach
 * SDK callbacks that forward close, click, paid, reward and show-error events to the inherited
 * eventReporter. The ViewTracker is shared state: a banner is prepared and tracked when shown,
 * untracked after it leaves the window, and released when its activity is destroyed. Activity
 * pause and resume are passed on to AdmobSdkBridge after the base class has handled them.
 */
package com.minovex.adsdk.mediation.admobmediation;

import android.app.Activity;
import android.app.Application;
import android.util.ArraySet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.RequestAd;

import java.util.Map;
import java.util.Set;

import t6.AdmobSdkBridge;

import u6.AdmobRequestLoader;

import v6.KeywordModifier;
import v6.LocationModifier;
import v6.PersonalizationModifier;
import v6.RequestModifier;
import v6.TestDeviceModifier;

import w6.AdLog;
import w6.AdResponseUtils;
import w6.BannerSizes;
import w6.ViewTracker;

import x6.AdEventReporter;
import x6.ViewAttachListener;

public class AdmobAdapter extends AdmobMediationAdapter {

    private static final String TAG = "AdmobAdapter";

    /**
     * Built once in the constructor and reused for every load of every ad type.
     */
    private final AdmobRequestLoader adLoader;

    private final ViewTracker viewTracker = new ViewTracker();
    /**
     * Static, so one set of modifiers serves every adapter instance; a Set gives no iteration
     * order, so no modifier should depend on another having run first.
     */
    private static final Set<RequestModifier> requestModifiers = new ArraySet<>();

    static {
        requestModifiers.add(new KeywordModifier());
        requestModifiers.add(new LocationModifier());
        requestModifiers.add(new PersonalizationModifier());
        requestModifiers.add(new TestDeviceModifier());
    }

    public AdmobAdapter() {
        // The superclass constructor has already run at this point, so preloadedAdStore and
        // eventReporter are available to pass to the loader.
        adLoader = new AdmobRequestLoader(preloadedAdStore, eventReporter);
    }

    /**
     * Packs the per-request inputs with the live builder, so each modifier writes straight into
     * the request being built rather than returning a copy.
     */
    private RequestModifier.RequestParams createRequestParams(AdType unitType, int bannerWidth, int bannerHeight,
                                                              Map<String, Object> extras,
                                                              AdRequest.Builder builder) {
        RequestModifier.RequestParams params = new RequestModifier.RequestParams();
        params.adType = unitType;
        params.width = bannerWidth;
        params.height = bannerHeight;
        params.extras = extras;
        params.builder = builder;
        return params;
    }

    /**
     * Full-screen ad types pass 0 for width and height; only banners supply real dimensions.
     */
    private AdRequest buildAdRequest(AdType unitType, int bannerWidth, int bannerHeight, Map<String, Object> extras) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        RequestModifier.RequestParams params = createRequestParams(unitType, bannerWidth, bannerHeight, extras, adRequestBuilder);
        // Every modifier gets the same params object, so a later modifier sees whatever an earlier
        // one set on the builder.
        requestModifiers.forEach(modifier -> applyModifier(params, modifier));
        return adRequestBuilder.build();
    }

    private static void applyModifier(RequestModifier.RequestParams params, RequestModifier modifier) {
        modifier.modify(params);
    }

    @Override
    public void initSdk(Application application, String appId, Map<String, Object> ext, IInitListener listener) {
        AdmobSdkBridge.init(application, appId, ext, listener);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        AdmobSdkBridge.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        AdmobSdkBridge.onActivityResumed(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        viewTracker.release(activity);
    }

    @Override
    protected void doLoadBanner(RequestAd requestAd, BannerSize requestSize, Map<String, Object> extra) {
        String unitId = requestAd.getUnitId();
        String adRequestId = requestAd.getAdRequestId();
        // Banners use the current valid activity from AppStatus, while interstitials and rewarded
        // ads use getHomeActivity.
        Activity context = AppStatus.getInstance().getCurrentValidActivity();
        if (context == null) {
            AdLog.error(TAG, "onBannerAdLoad failed: context = null");
            eventReporter.onLoadFailed(AdType.BANNER, unitId, adRequestId, "context = null");
            return;
        }
        // A null AdSize falls back to 320 by 50 below; for example, when toAdSize returns null,
        // the request carries width 320 and height 50, while the loader still receives the null
        // bannerSize.
        AdSize bannerSize = BannerSizes.toAdSize(context, requestSize);
        int bannerWidth = bannerSize == null ? 320 : bannerSize.getWidth();
        int bannerHeight = bannerSize == null ? 50 : bannerSize.getHeight();
        AdLog.debug(TAG, "onBannerAdLoad: banner width is " + bannerWidth + ", banner height is " + bannerHeight);
        AdRequest adRequest = buildAdRequest(AdType.BANNER, bannerWidth, bannerHeight, requestAd.getExtras());
        // A false return means the load could not be started; results of a started load are
        // reported elsewhere, so only the start failure is reported here.
        boolean loadSuccess = adLoader.loadBanner(context, unitId, adRequest, adRequestId, bannerSize, requestAd);
        if (!loadSuccess) {
            eventReporter.onLoadFailed(AdType.BANNER, unitId, adRequestId, "load failed");
        }
    }

    @Override
    protected void doShowBanner(String unitId, AdView adView, ViewGroup container) {
        if (container == null) {
            AdLog.error(TAG, "onBannerAdShow failed: parent = null.");
            eventReporter.onShowFailed(AdType.BANNER, unitId, "parent = null");
            return;
        }
        if (adView == null) {
            AdLog.error(TAG, "onBannerAdShow failed: adView = null.");
            eventReporter.onShowFailed(AdType.BANNER, unitId, "adView = null");
            return;
        }
        // Called before the view is detached from any old parent and added to the new container;
        // track is called only after the add succeeds.
        viewTracker.prepare(container, adView);
        // Read before the view is moved, from the response info the banner already holds.
        final String adResponseId = AdResponseUtils.getRequestId(unitId, adView.getResponseInfo());
        // Detaching from a previous parent is required because a View can have only one parent;
        // addView would throw otherwise. Only this banner leaves that parent. Because it runs before
        // the listener below is added, this detach does not trigger untracking.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.addOnAttachStateChangeListener(new ViewAttachListener() {
            @Override
            public void onViewDetachedFromWindow(@NonNull final View v) {
                // The listener removes itself so it fires at most once per show; each show adds a
                // fresh one.
                v.removeOnAttachStateChangeListener(this);
                if (v instanceof AdView) {
                    // Untracking is posted rather than run inline, so it happens after the current
                    // detach pass has finished; a banner shown again by then stays tracked.
                    v.post(() -> {
                        if (!v.isAttachedToWindow()) {
                            removeViewTracking(v);
                        }
                    });
                }
            }

            private void removeViewTracking(View v) {
                viewTracker.untrack((AdView) v);
            }
        });
        adView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        // Full width with wrapped height, centered in the container; the FrameLayout params assume
        // the container accepts them.
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        viewTracker.track(container, adView);
        // Reported as shown as soon as the view is added, without waiting for the SDK to record an
        // impression.
        eventReporter.onShow(AdType.BANNER, unitId, adResponseId, false);
    }

    @Override
    protected void doLoadInterstitial(final RequestAd requestAd) {
        String unitId = requestAd.getUnitId();
        String adRequestId = requestAd.getAdRequestId();
        final Activity context = getHomeActivity();
        if (context == null) {
            AdLog.error(TAG, "onInterstitialAdLoad failed: context = null");
            eventReporter.onLoadFailed(AdType.INTERSTITIAL, unitId, adRequestId, "context = null");
            return;
        }
        // Unlike banner loads, interstitial loads report a load start before the request is built.
        eventReporter.onLoadStart(AdType.INTERSTITIAL, unitId, adRequestId);
        AdRequest adRequest = buildAdRequest(AdType.INTERSTITIAL, 0, 0, requestAd.getExtras());
        boolean loadSuccess = adLoader.loadInterstitial(context, unitId, adRequest, adRequestId);
        if (!loadSuccess) {
            eventReporter.onLoadFailed(AdType.INTERSTITIAL, unitId, adRequestId, "load failed");
        }
    }

    @Override
    protected void doShowInterstitial(String unitId, final InterstitialAd interstitialAd) {
        if (interstitialAd == null) {
            AdLog.error(TAG, "onInterstitialAdShow failed: interstitialAd = null");
            eventReporter.onShowFailed(AdType.INTERSTITIAL, unitId, "interstitialAd = null");
            return;
        }
        Activity homeActivity = getHomeActivity();
        if (homeActivity == null) {
            AdLog.error(TAG, "onInterstitialAdShow failed: homeActivity = null");
            eventReporter.onShowFailed(AdType.INTERSTITIAL, unitId, "homeActivity = null");
            return;
        }
        // Resolved once, before show, so every callback below reports the same request id even if
        // the stored id for this unit changes later.
        final String adRequestId = getAdRequestId(unitId);
        // Callbacks are set before show() so that no event fired during showing is missed.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                eventReporter.onClose(AdType.INTERSTITIAL, unitId, adRequestId, interstitialAd.getResponseInfo());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Shown and impression events are only logged; the show itself is reported once,
                // right after show() returns.
                AdLog.debug(TAG, "onInterstitialAdShow: onAdShowedFullScreenContent unitId = " + unitId + ", requestId = " + adRequestId);
            }

            @Override
            public void onAdImpression() {
                AdLog.debug(TAG, "onInterstitialAdShow: onAdImpression unitId = " + unitId + ", requestId = " + adRequestId);
            }

            @Override
            public void onAdClicked() {
                eventReporter.onClick(AdType.INTERSTITIAL, unitId, adRequestId, interstitialAd.getResponseInfo());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                eventReporter.onShowError(AdType.INTERSTITIAL, unitId, adRequestId, adError);
            }
        });
        interstitialAd.setOnPaidEventListener(adValue -> onInterstitialPaidEvent(unitId, adRequestId, interstitialAd, adValue));
        // show() needs an activity; the home activity is used, never the current foreground one.
        interstitialAd.show(homeActivity);
        // Reported right after show() is called; a failure to display arrives later through
        // onAdFailedToShowFullScreenContent as a show error.
        eventReporter.onShow(AdType.INTERSTITIAL, unitId, adRequestId, false);
    }

    /**
     * Passes the ad's current response info with the paid value, so revenue is tied to the network
     * response that served it.
     */
    private void onInterstitialPaidEvent(String unitId, String adRequestId, InterstitialAd interstitialAd, AdValue adValue) {
        eventReporter.onPaid(AdType.INTERSTITIAL, unitId, adRequestId, interstitialAd.getResponseInfo(), adValue);
    }

    @Override
    protected void doLoadRewarded(RequestAd requestAd) {
        String unitId = requestAd.getUnitId();
        String adRequestId = requestAd.getAdRequestId();
        Activity context = getHomeActivity();
        if (context == null) {
            AdLog.error(TAG, "onRewardedVideoAdLoad failed: context = null");
            eventReporter.onLoadFailed(AdType.REWARDED, unitId, adRequestId, "context = null");
            return;
        }
        // The load-start report comes after the activity check, so a load with no activity reports
        // only a failure, never a start.
        eventReporter.onLoadStart(AdType.REWARDED, unitId, adRequestId);
        // No banner dimensions apply to rewarded ads, so width and height are 0.
        AdRequest adRequest = buildAdRequest(AdType.REWARDED, 0, 0, requestAd.getExtras());
        boolean loadSuccess = adLoader.loadRewarded(context, unitId, adRequest, adRequestId);
        if (!loadSuccess) {
            eventReporter.onLoadFailed(AdType.REWARDED, unitId, adRequestId, "load failed");
        }
    }

    @Override
    protected void doShowRewarded(String unitId, RewardedAd rewardedAd) {

        if (rewardedAd == null) {
            AdLog.error(TAG, "onRewardedVideoAdShow failed: rewardedAd = null");
            eventReporter.onShowFailed(AdType.REWARDED, unitId, "rewardedAd = null");
            return;
        }

        Activity activity = getHomeActivity();
        if (activity == null) {
            AdLog.error(TAG, "onRewardedVideoAdShow failed: activity = null");
            eventReporter.onShowFailed(AdType.REWARDED, unitId, "HomeActivity = null");
            return;
        }

        // Captured once and shared by all the callbacks and lambdas below, as for interstitials.
        String reqId = getAdRequestId(unitId);
        // Same event mapping as interstitials but tagged REWARDED; the callback must be set before
        // show().
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                eventReporter.onClose(AdType.REWARDED, unitId, reqId, rewardedAd.getResponseInfo());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdLog.debug(TAG, "onRewardedVideoAdShow: onAdShowedFullScreenContent unitId = " + unitId + ", requestId = " + reqId);
            }

            @Override
            public void onAdImpression() {
                AdLog.debug(TAG, "onRewardedVideoAdShow: onAdImpression unitId = " + unitId + ", requestId = " + reqId);
            }

            @Override
            public void onAdClicked() {
                eventReporter.onClick(AdType.REWARDED, unitId, reqId, rewardedAd.getResponseInfo());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                eventReporter.onShowError(AdType.REWARDED, unitId, reqId, adError);
            }
        });

        rewardedAd.setOnPaidEventListener(adValue -> {
            onRewardedPaidEvent(unitId, reqId, rewardedAd, adValue);
        });

        // The reward callback is passed to show() itself, so a reward can only be reported for an
        // ad shown through this method.
        rewardedAd.show(activity, rewardItem -> {
            onRewardEarned(unitId, reqId, rewardedAd, rewardItem);
        });

        // As with interstitials, the show is reported as soon as show() is called, not when the
        // SDK confirms the ad appeared.
        eventReporter.onShow(AdType.REWARDED, unitId, reqId, false);
    }

    private void onRewardedPaidEvent(String unitId, String reqId, RewardedAd rewardedAd, AdValue adValue) {
        eventReporter.onPaid(AdType.REWARDED, unitId, reqId, rewardedAd.getResponseInfo(), adValue);
    }


    /**
     * Only the response info is forwarded; the reward item's type and amount are not passed to the
     * reporter.
     */
    private void onRewardEarned(String unitId, String reqId, RewardedAd rewardedAd, RewardItem rewardItem) {
        eventReporter.onRewarded(AdType.REWARDED, unitId, reqId, rewardedAd.getResponseInfo());
    }
}
