/*
 * Bridges the Smaato SDK into the mediation base class for rewarded, interstitial and banner ads,
 * and refuses splash and native requests. Each load method calls SmaatoHelper.prepare, attaches a
 * listener, starts the SDK load and then emits notifyNetworkRequest. The listener turns SDK
 * callbacks into notify* events keyed by ad unit id and request id. The SDK object passed to
 * notifyLoadSuccess later returns through ResponseAd.getAd() in the show, isValid and destroy
 * methods, which cast it back by type. Validity checks read the inherited mCacheMaps.
 */
package com.minovex.adsdk.mediation.smaato;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.UnProguard;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.HashSet;
import java.util.Map;

/**
 * Each format's show, isValid and destroy code casts the cached object back to
 * RewardedInterstitialAd, InterstitialAd or BannerView. The object handed to notifyLoadSuccess for
 * a format must therefore keep that exact type.
 */
public class SmaatoAdapter extends MediationAdapter implements UnProguard {
    @Override
    public void initSdk(Application application, String appId, Map<String, Object> extItems, IInitListener listener) {
        // Sets the SDK log level to INFO when mediation logging is on and ERROR otherwise. Success
        // is reported as soon as SmaatoSdk.init returns, with no SDK completion callback awaited.
        SmaatoSdk.init(application, Config.builder().setLogLevel(BaseMinovexAd.isShowLog() ? LogLevel.INFO : LogLevel.ERROR).build(), appId);
        if (LogUtil.isShowLog()) {
            LogUtil.w("ADSDK_Adapter.Smaato", "initSdk  success");
        }
        listener.onSuccess();
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {

        // Builds a new set on each call, holding the fully qualified names of three Smaato
        // activities: the interstitial screen, the rewarded interstitial screen and the in-SDK
        // browser.
        HashSet<String> set = new HashSet<>();
        set.add("com.smaato.sdk.interstitial.InterstitialAdActivity");
        set.add("com.smaato.sdk.rewarded.widget.RewardedInterstitialAdActivity");
        set.add("com.smaato.sdk.core.browser.SmaatoSdkBrowserActivity");
        return set;
    }

    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, final RequestAd requestAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.w("ADSDK_Adapter.Smaato", "doLoadRewardedVideoAd  adUnitId : " + adUnitId);
        }

        // Called before every Smaato load in this adapter (rewarded, banner, interstitial), ahead
        // of creating the listener and starting the request.
        SmaatoHelper.prepare();

        // The anonymous listener captures the final adUnitId and requestAd, so every callback
        // reports against the request that started this load. The request id is recomputed from
        // requestAd in each callback.
        EventListener eventListener = new EventListener() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "rewarded onAdLoaded  adUnitId : " + adUnitId);
                }
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), rewardedInterstitialAd);
            }

            @Override
            public void onAdFailedToLoad(RewardedRequestError rewardedRequestError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "rewarded onAdFailedToLoad  adUnitId : "
                            + adUnitId + " error：" + rewardedRequestError.getRewardedError());
                }

                // The load-failure callback wraps the error, so the inner RewardedError is
                // unwrapped first. Both this path and onAdError then go through the same
                // SmaatoHelper.toAdError overload.
                notifyLoadError(adUnitId, getAdRequestId(requestAd), SmaatoHelper.toAdError(rewardedRequestError.getRewardedError()));
            }

            @Override
            public void onAdError(RewardedInterstitialAd rewardedInterstitialAd, RewardedError rewardedError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "rewarded onAdError  adUnitId : " + adUnitId);
                }
                // An error on an already delivered ad object is also reported through
                // notifyLoadError, not notifyShowError.
                notifyLoadError(adUnitId, getAdRequestId(requestAd), SmaatoHelper.toAdError(rewardedError));
            }

            @Override
            public void onAdClosed(RewardedInterstitialAd rewardedInterstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "rewarded onAdClosed  adUnitId : " + adUnitId);
                }
                notifyAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdClicked(RewardedInterstitialAd rewardedInterstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "rewarded onAdClicked  adUnitId : " + adUnitId);
                }
                notifyAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdStarted(RewardedInterstitialAd rewardedInterstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "rewarded onAdStarted  adUnitId : " + adUnitId);
                }
                // Playback start counts as the received show, with the same true flag that the
                // banner and interstitial impression callbacks pass.
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }

            @Override
            public void onAdReward(RewardedInterstitialAd rewardedInterstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "rewarded onAdReward  adUnitId : " + adUnitId);
                }
                notifyRewardedVideoCompleted(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdTTLExpired(RewardedInterstitialAd rewardedInterstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "rewarded onAdTTLExpired  adUnitId : " + adUnitId);
                }
                // The one-argument destroy(String) is inherited. It is a different method from the
                // destroy(ResponseAd) override below and drops the expired ad by its unit id.
                destroy(adUnitId);
            }

        };

        RewardedInterstitial.loadAd(adUnitId, eventListener);
        // Sent right after the load is started, whatever the outcome of the request.
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadSplashAd(final String adUnitId, RequestAd requestAd, AdSize adSize) {
        if (LogUtil.isShowLog()) {
            LogUtil.e("ADSDK_Adapter.Smaato", "not support splash ad");
        }
        // Fails at once without contacting the SDK, so callers get a load error for every splash
        // request.
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final RequestAd requestAd, BannerSize bannerSize) {
        SmaatoHelper.prepare();

        // The banner view is built on the application context rather than an Activity.
        BannerView view = new BannerView(getApplicationCtx());
        // Turning off auto reload stops the view from fetching new creatives by itself after its
        // first load.
        view.setAutoReloadInterval(AutoReloadInterval.DISABLED);

        view.setEventListener(new BannerView.EventListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "banner ad loaded adUnitId : " + adUnitId);
                }
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), bannerView);
            }

            @Override
            public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "banner onAdFailedToLoad  adUnitId : " + adUnitId);
                }

                // The failed view is destroyed because it will never be returned as a loaded ad.
                // The null check guards the callback argument.
                if (bannerView != null) {
                    bannerView.destroy();
                }
                notifyLoadError(adUnitId, getAdRequestId(requestAd), SmaatoHelper.toAdError(bannerError));
            }

            @Override
            public void onAdImpression(BannerView bannerView) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "banner onAdImpression  adUnitId : " + adUnitId);
                }
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }

            @Override
            public void onAdClicked(BannerView bannerView) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "banner onAdClicked  adUnitId : " + adUnitId);
                }
                notifyAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdTTLExpired(BannerView bannerView) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "banner onAdTTLExpired  adUnitId : " + adUnitId);
                }
                destroy(adUnitId);
            }
        });
        // The view is registered as the loading ad before loadAd, so destroyLoadingAd can reach it
        // while the request is still pending.
        requestAd.withLoadingAd(view);
        // SmaatoHelper.toBannerSize converts the mediation BannerSize into the SDK's banner size
        // type.
        view.loadAd(adUnitId, SmaatoHelper.toBannerSize(bannerSize));
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.e("ADSDK_Adapter.Smaato", "not support native ad");
        }
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadInterstitialAd(final String adUnitId, final RequestAd requestAd) {
        SmaatoHelper.prepare();

        // Fully qualified because the simple name EventListener is already imported for the
        // rewarded listener.
        com.smaato.sdk.interstitial.EventListener eventListener = new com.smaato.sdk.interstitial.EventListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "interstitia onAdLoaded  adUnitId : " + adUnitId);
                }
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(InterstitialRequestError interstitialRequestError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "interstitia onAdFailedToLoad  adUnitId : "
                            + adUnitId + " error: " + interstitialRequestError.getInterstitialError());
                }

                notifyLoadError(adUnitId, getAdRequestId(requestAd), SmaatoHelper.toAdError(interstitialRequestError.getInterstitialError()));
            }

            @Override
            public void onAdError(InterstitialAd interstitialAd, InterstitialError interstitialError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "interstitia onAdError  adUnitId : " + adUnitId);
                }
                notifyLoadError(adUnitId, getAdRequestId(requestAd), SmaatoHelper.toAdError(interstitialError));
            }

            @Override
            public void onAdOpened(InterstitialAd interstitialAd) {
                // Opening only logs. The show is counted in onAdImpression below, so no event is
                // emitted here.
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "interstitia onAdOpened  adUnitId : " + adUnitId);
                }

            }

            @Override
            public void onAdClosed(InterstitialAd interstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "interstitia onAdClosed  adUnitId : " + adUnitId);
                }
                notifyAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdClicked(InterstitialAd interstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "interstitia onAdClicked  adUnitId : " + adUnitId);
                }
                notifyAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdImpression(InterstitialAd interstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "interstitia onAdImpression  adUnitId : " + adUnitId);
                }
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }

            @Override
            public void onAdTTLExpired(InterstitialAd interstitialAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Smaato", "interstitia onAdTTLExpired  adUnitId : " + adUnitId);
                }
                // Same as the rewarded case: an expired interstitial is dropped by unit id through
                // the inherited destroy(String).
                destroy(adUnitId);
            }
        };

        // Unlike the banner path, nothing is registered through withLoadingAd, so destroyLoadingAd
        // has nothing to clean up for interstitials.
        Interstitial.loadAd(adUnitId, eventListener);
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    protected void doShowRewardedVideoAd(final String adUnitId, ResponseAd responseAd) {
        // The cast relies on the cached object coming from the rewarded load's onAdLoaded. The
        // rewarded showAd takes no Activity, so no activity check is done, unlike the interstitial
        // path.
        RewardedInterstitialAd rewardedInterstitialAd = (RewardedInterstitialAd) responseAd.getAd();
        rewardedInterstitialAd.showAd();
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        // The interstitial must be shown from an Activity. When none is current, a show error
        // carrying the extra text is reported, and neither showAd nor notifyCallAdShow runs.
        Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("activity is null"));
            return;
        }

        InterstitialAd interstitialAd = (InterstitialAd) responseAd.getAd();
        interstitialAd.showAd(activity);
        // notifyCallAdShow passes false here, while the impression callback later passes true
        // through notifyAdShowReceived.
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        // The cast relies on doLoadBannerAd having delivered the BannerView itself to
        // notifyLoadSuccess.
        BannerView bannerView = (BannerView) responseAd.getAd();

        // Android allows a view only one parent, and addView throws if the banner is still
        // attached elsewhere. Clearing this container and then detaching the banner from its old
        // parent lets the same loaded banner be shown again in a different container. The old
        // parent keeps anything else it held.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        container.addView(bannerView);
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        if (LogUtil.isShowLog()) {
            LogUtil.e("ADSDK_Adapter.Smaato", "not support splash ad");
        }
        // Show requests for unsupported formats report AdTypeNotSupport through notifyShowError
        // and touch nothing.
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup container, int layoutId) {
        if (LogUtil.isShowLog()) {
            LogUtil.e("ADSDK_Adapter.Smaato", "not support native ad");
        }
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public boolean isValid(String adUnitId) {
        // The checks run in order: a missing entry returns false, an expired entry returns false,
        // a rewarded or interstitial ad defers to the SDK's availability flag, and anything else
        // returns true. For example, an unexpired cached BannerView is always valid, while an
        // unexpired InterstitialAd that the SDK reports as unavailable gives false.
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }

        ResponseAd ad = mCacheMaps.get(adUnitId);

        if (ad.isExpired()) {
            return false;
        }

        if (ad.getAd() instanceof RewardedInterstitialAd) {
            return ((RewardedInterstitialAd) ad.getAd()).isAvailableForPresentation();
        }

        if (ad.getAd() instanceof InterstitialAd) {
            return ((InterstitialAd) ad.getAd()).isAvailableForPresentation();
        }
        // Reached by banner views, which have no SDK availability check here, and by any other
        // object type.
        return true;
    }

    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        // A null request is ignored, so callers may pass one without checking it.
        if (requestAd == null) {
            return;
        }

        Object ad = requestAd.getLoadingAd();

        // Only banners are stored as loading ads by this adapter, so any other object is left
        // untouched.
        if (ad instanceof BannerView) {
            ((BannerView) ad).destroy();
        }
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        if (responseAd == null) {
            return;
        }

        Object ad = responseAd.getAd();
        // Only BannerView objects are destroyed here. Rewarded and interstitial objects are
        // released without any SDK call.
        if (ad instanceof BannerView) {
            ((BannerView) ad).destroy();
        }
    }

    @Override
    public String getPlatform() {
        // The platform name comes from the shared Platform enum, not from the SDK.
        return Platform.SMAATO.getName();
    }

    @Override
    public String getPlatformVersion() {
        // Returned as a fixed literal and never read from the SDK at runtime, so it must be
        // updated by hand when the SDK dependency changes.
        return "21.5.2.41300";
    }

}
