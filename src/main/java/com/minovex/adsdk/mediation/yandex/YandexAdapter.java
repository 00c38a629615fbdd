/*
 * Connects the Yandex Mobile Ads SDK to the MediationAdapter contract for rewarded video,
 * interstitial and banner ads, and fails splash and native requests at once with AdTypeNotSupport.
 * Each load creates a new SDK object for the placement and attaches a listener that turns SDK
 * events into the superclass notify calls. It records the object on the RequestAd with
 * withLoadingAd and only then starts the load. On success the same object goes to
 * notifyLoadSuccess, and the show methods later take it back from the ResponseAd and cast it to
 * the type the matching load created. isValid, destroy and destroyLoadingAd inspect that stored
 * object by type, and toAdError converts Yandex error codes for all three load paths.
 */
package com.minovex.adsdk.mediation.yandex;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.HashSet;
import java.util.Map;

public class YandexAdapter extends MediationAdapter {

    /**
     * mediationId and config are not used. The listener hears only success, since the
     * InitializationListener here has only a completion callback, so no error path reaches
     * IInitListener.
     */
    @Override
    public void initSdk(Application application, String mediationId, Map<String, Object> config, final IInitListener listener) {
        //yandex sdk 初始化，结果会回调
        LogUtil.i("ADSDK_YandexAdapter", "enter yandex init method ");
        MobileAds.initialize(application, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                LogUtil.i("ADSDK_YandexAdapter", "yandex SDK initialized");
                listener.onSuccess();
            }
        });
    }

    /**
     * The single Yandex activity that hosts full-screen ads; a new set is built per call.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("com.yandex.mobile.ads.common.AdActivity");
        return set;
    }


    /**
     * Every later event for this ad, including show events, goes through the listener set here, so
     * close, click, reward and impression are all keyed by the load's RequestAd id.
     */
    @Override
    public void doLoadRewardedVideoAd(final String placementId, final RequestAd requestAd) {
        // Built with the adapter's application context rather than an Activity.
        final RewardedAd rewardedAd = new RewardedAd(getApplicationCtx());
        rewardedAd.setBlockId(placementId);
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.i("ADSDK_YandexAdapter", "loadRewardedVideoAd() rewarded video onAdLoaded()");
                // The RewardedAd itself is passed as the loaded ad, and doShowRewardedVideoAd
                // casts it back to RewardedAd.
                notifyLoadSuccess(placementId, getAdRequestId(requestAd), rewardedAd);
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                notifyLoadError(placementId, getAdRequestId(requestAd), toAdError(placementId, error));
            }

            @Override
            public void onAdShown() {
                LogUtil.i("ADSDK_YandexAdapter", "showRewardedVideoAd() onAdShown(): " + placementId);
            }

            @Override
            public void onAdDismissed() {
                LogUtil.i("ADSDK_YandexAdapter", "showRewardedVideoAd() onAdDismissed(): " + placementId);
                // The close is reported on dismissal, whether or not onRewarded fired first.
                notifyAdClose(placementId, getAdRequestId(requestAd));

            }

            @Override
            public void onRewarded(@NonNull Reward reward) {
                LogUtil.i("ADSDK_YandexAdapter", "showRewardedVideoAd() onRewarded(): " + placementId);
                notifyRewardedVideoCompleted(placementId, getAdRequestId(requestAd));
            }

            @Override
            public void onLeftApplication() {
                LogUtil.i("ADSDK_YandexAdapter", "showRewardedVideoAd() onLeftApplication(): " + placementId);
                // Leaving the application is counted as the ad's click; returning to the app,
                // below, does nothing.
                notifyAdClick(placementId, getAdRequestId(requestAd));
            }

            @Override
            public void onReturnedToApplication() {

            }

            // The impression is counted here, while onAdShown above only logs.
            @Keep
            public void onImpression(@Nullable ImpressionData impressionData) {
                LogUtil.i("ADSDK_YandexAdapter", "showRewardedVideoAd() onImpression:");
                notifyAdShowReceived(placementId, getAdRequestId(requestAd), true);
            }

        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is recorded on the RequestAd before loadAd starts, so destroyLoadingAd can find
        // it even while the load is still running.
        requestAd.withLoadingAd(rewardedAd);
        rewardedAd.loadAd(adRequest);
        // Reported right after loadAd is issued, before any listener callback.
        notifyNetworkRequest(placementId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadSplashAd(String placementId, RequestAd requestAd, AdSize adSize) {
        notifyLoadError(placementId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }


    /**
     * The bannerSize argument is ignored, and every banner is requested at the fixed 320x50 size.
     */
    @Override
    public void doLoadBannerAd(final String placementId, final RequestAd requestAd, BannerSize bannerSize) {
        final BannerAdView bannerAdView = new BannerAdView(getApplicationCtx());
        bannerAdView.setAdSize(com.yandex.mobile.ads.banner.AdSize.BANNER_320x50);
        bannerAdView.setBlockId(placementId);
        bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.i("ADSDK_YandexAdapter", "loadBannerAd()  onAdLoaded()");
                // The BannerAdView is the loaded ad, and doShowBannerAd later attaches this same
                // view to the container.
                notifyLoadSuccess(placementId, getAdRequestId(requestAd), bannerAdView);
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError error) {
                notifyLoadError(placementId, getAdRequestId(requestAd), toAdError(placementId, error));
            }


            @Override
            public void onLeftApplication() {
                LogUtil.i("ADSDK_YandexAdapter", "loadBannerAd() onAdLeftApplication:" + placementId);
                // As with the other formats, leaving the application counts as the banner click.
                notifyAdClick(placementId, getAdRequestId(requestAd));

            }

            @Override
            public void onReturnedToApplication() {

            }

            @Keep
            public void onImpression(@Nullable ImpressionData impressionData) {
                LogUtil.i("ADSDK_YandexAdapter", "loadBannerAd() onImpression ");
                // Banner impressions come only from this callback; doShowBannerAd reports the show
                // call but not the impression.
                notifyAdShowReceived(placementId, getAdRequestId(requestAd), true);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // Stored before loading so destroyLoadingAd can destroy the view if the request is
        // dropped.
        requestAd.withLoadingAd(bannerAdView);
        bannerAdView.loadAd(adRequest);
        notifyNetworkRequest(placementId, getAdRequestId(requestAd));

    }

    @Override
    public void doLoadNativeAd(String placementId, RequestAd requestAd) {
        notifyLoadError(placementId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);

    }

    /**
     * Same order as the rewarded load: create the object, set its block id, attach the listener,
     * record it on the RequestAd, then load.
     */
    @Override
    public void doLoadInterstitialAd(final String placementId, final RequestAd requestAd) {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationCtx());
        interstitialAd.setBlockId(placementId);
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.i("ADSDK_YandexAdapter", "doLoadInterstitialAd() onAdLoaded " + placementId);
                // The InterstitialAd object is the loaded ad, and doShowInterstitialAd casts it
                // back.
                notifyLoadSuccess(placementId, getAdRequestId(requestAd), interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                LogUtil.i("ADSDK_YandexAdapter", "doLoadInterstitialAd() onAdFailedToLoad " + placementId);
                notifyLoadError(placementId, getAdRequestId(requestAd), toAdError(placementId, adRequestError));

            }

            @Override
            public void onAdShown() {
                LogUtil.i("ADSDK_YandexAdapter", "showInterstitialAd() onAdShown:" + placementId);

            }

            @Override
            public void onAdDismissed() {
                LogUtil.i("ADSDK_YandexAdapter", "showInterstitialAd() onAdDismissed:" + placementId);
                // Dismissal is the only close signal, and onAdShown above only logs.
                notifyAdClose(placementId, getAdRequestId(requestAd));

            }

            @Override
            public void onLeftApplication() {
                LogUtil.i("ADSDK_YandexAdapter", "showInterstitialAd() onLeftApplication:" + placementId);
                notifyAdClick(placementId, getAdRequestId(requestAd));

            }

            @Override
            public void onReturnedToApplication() {

            }

            @Keep
            public void onImpression(@Nullable ImpressionData impressionData) {
                LogUtil.i("ADSDK_YandexAdapter", "showInterstitialAd() onImpression ");
                notifyAdShowReceived(placementId, getAdRequestId(requestAd), true);
            }
        });

        // destroyLoadingAd releases only banners, so this stored interstitial stays alive if the
        // load is abandoned.
        requestAd.withLoadingAd(interstitialAd);
        interstitialAd.loadAd(adRequest);
        notifyNetworkRequest(placementId, getAdRequestId(requestAd));
    }

    /**
     * The cast holds only if the cached ad came from doLoadRewardedVideoAd; show events arrive
     * through the listener attached at load time, not anything set here.
     */
    @Override
    protected void doShowRewardedVideoAd(String placementId, ResponseAd responseAd) {
        ((RewardedAd) responseAd.getAd()).show();
        notifyCallAdShow(placementId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowInterstitialAd(String placementId, ResponseAd responseAd) {
        ((InterstitialAd) responseAd.getAd()).show();
        // The show call is reported right after show() is issued; the impression is counted later
        // from onImpression.
        notifyCallAdShow(placementId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowSplashAd(String placementId, ResponseAd responseAd, ViewGroup adWidget) {
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    /**
     * Makes the container visible and clears it, detaches the banner from any earlier parent, then
     * adds it, so the same view can be shown again in a new container.
     */
    @Override
    protected void doShowBannerAd(String placementId, ResponseAd responseAd,
                                  ViewGroup adWidget) {
        BannerAdView bannerAdView = (BannerAdView) responseAd.getAd();
        adWidget.setVisibility(View.VISIBLE);
        // The container's own earlier views are removed here, while the banner's old parent keeps
        // its other children.
        adWidget.removeAllViews();
        // A View can have only one parent, and addView throws IllegalStateException if the banner
        // is still attached. It is detached from its old parent, whose other children stay.
        if (bannerAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        }
        adWidget.addView(bannerAdView);
        // Only the show call is reported; the impression comes from the listener set in
        // doLoadBannerAd.
        notifyCallAdShow(placementId, getAdRequestId(responseAd), false);

    }

    @Override
    protected void doShowNativeAd(String placementId, ResponseAd responseAd,
                                  ViewGroup adWidget, int layoutId) {
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    /**
     * Null is a no-op, and only a loading BannerAdView is destroyed; rewarded and interstitial
     * objects still loading are left alone.
     */
    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        if (requestAd == null) {
            return;
        }
        Object object = requestAd.getLoadingAd();
        if (object instanceof BannerAdView) {
            ((BannerAdView) object).destroy();
        }
    }

    /**
     * Null is a no-op; each of the three Yandex types gets its own destroy call, and any other
     * object type is ignored.
     */
    @Override
    public void destroy(ResponseAd responseAd) {
        if (responseAd == null) {
            return;
        }
        Object object = responseAd.getAd();
        if (object instanceof BannerAdView) {
            ((BannerAdView) object).destroy();
        }
        if (object instanceof InterstitialAd) {
            ((InterstitialAd) object).destroy();
        }
        if (object instanceof RewardedAd) {
            ((RewardedAd) object).destroy();
        }
    }

    /**
     * A placement is valid when it is cached, not expired and, for full-screen formats, still
     * loaded in the SDK; for example, an unexpired cached RewardedAd whose isLoaded() is false
     * gives false.
     */
    @Override
    public boolean isValid(String placementId) {
        if (!mCacheMaps.containsKey(placementId)) {
            return false;
        }
        ResponseAd responseAd = mCacheMaps.get(placementId);
        if (responseAd.isExpired()) {
            return false;
        }
        if (responseAd.getAd() instanceof RewardedAd) {
            return ((RewardedAd) responseAd.getAd()).isLoaded();
        }
        if (responseAd.getAd() instanceof InterstitialAd) {
            return ((InterstitialAd) responseAd.getAd()).isLoaded();
        }

        // Banners, and any other stored type, count as valid once cached and unexpired.
        return true;
    }

    @Override
    public String getPlatform() {
        return Platform.YANDEX.getName();
    }

    @Override
    public String getPlatformVersion() {
        return "4.1.1.41300";
    }


    /**
     * Code 4 maps to NoFill and code 3 maps to NetwrokError, each with a warning log. Any other
     * code becomes AdLoadFail, whose extra holds the code and description; for example, code 1
     * with description "x" gives "YANDEX: errorCode=1   msg =  x".
     */
    public static AdError toAdError(String placementId, AdRequestError error) {
        if (error.getCode() == 4) {
            LogUtil.w("ADSDK_YandexAdapter", "no fill: " + placementId);
            return AdError.NoFill;
        }
        if (error.getCode() == 3) {
            LogUtil.w("ADSDK_YandexAdapter", "network error: " + placementId);
            return AdError.NetwrokError;
        }
        return AdError.AdLoadFail.extra("YANDEX: errorCode=" + error.getCode() +
                "   msg =  " + error.getDescription());
    }
}
