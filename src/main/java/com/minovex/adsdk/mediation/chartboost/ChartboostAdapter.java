/*
 * Connects the Chartboost SDK to the mediation adapter contract and serves only interstitial and
 * rewarded video ads. initSdk stores the credentials and registers consent, then startChartboost
 * starts the SDK and installs one delegate that turns the SDK's location-keyed callbacks into
 * notify calls. requestIds links each location to the request id of its current load: loads add an
 * entry, load failures and dismissals remove it, and clicks, displays and completions only read
 * it. While a location has an entry, new loads for it are refused. Splash, banner and native
 * requests are rejected with AdTypeNotSupport.
 */
package com.minovex.adsdk.mediation.chartboost;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostBanner;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ChartboostAdapter extends MediationAdapter {

    /**
     * Both values are set in initSdk and passed to Chartboost.startWithAppId.
     */
    private String appId, appKey = "";


    /**
     * 广告位id到请求id的映射
     */
    private final Map<String, String> requestIds = new HashMap<>();

    @Override
    public void initSdk(final Application application, final String appId, Map<String, Object> config, final IInitListener listener) {
        this.appId = appId;
        try {
            // A null config or a non-String value throws here; the catch logs it and appKey keeps
            // its previous value.
            appKey = config.containsKey("appKey") ? (String) config.get("appKey") : "";
        } catch (Throwable e) {
            LogUtil.e("ADSDK_ChartboostAdapter", "fail to get appSign:", e);
        }

        // Fixed consent values (behavioral GDPR, CCPA opt-in sale) are registered before
        // startChartboost runs, so they are set before the SDK starts.
        Chartboost.addDataUseConsent(application, new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
        Chartboost.addDataUseConsent(application, new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE));

        // Starts the SDK with the Application held by AppStatus; the application argument is only
        // used for the consent calls.
        startChartboost(AppStatus.getInstance().getApplication(), listener);
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on each call and holds one activity class name, given as a string.
        HashSet<String> activitySet = new HashSet<>();
        activitySet.add("com.chartboost.sdk.CBImpressionActivity");
        return activitySet;
    }

    private void startChartboost(Context context, final IInitListener listener) {
        // The settings and the delegate below are applied after the start call, in this order.
        Chartboost.startWithAppId(context, appId, appKey);

        Chartboost.setShouldPrefetchVideoContent(true);
        Chartboost.setShouldRequestInterstitialsInFirstSession(true);
        Chartboost.setAutoCacheAds(true);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);

        // Each callback calls the super method first and then looks up the request id by location;
        // a location with no entry yields a null request id in the notify call.
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didInitialize() {
                super.didInitialize();
                LogUtil.i("ADSDK_ChartboostAdapter", "didInitialize");
                // The init listener is only called here, on success.
                listener.onSuccess();
            }

            @Override
            public void didDismissInterstitial(String location) {
                super.didDismissInterstitial(location);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didDismissInterstitial  location:  " + location);
                }
                // Removing the entry ends the ad's cycle, so a new load for this location is
                // accepted.
                String adRequestId = requestIds.remove(location);
                notifyAdClose(location, adRequestId);
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                super.didDismissRewardedVideo(location);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didDismissRewardedVideo  location:  " + location);
                }
                String adRequestId = requestIds.remove(location);
                notifyAdClose(location, adRequestId);
            }

            @Override
            public void didCacheInterstitial(String location) {
                super.didCacheInterstitial(location);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didCacheInterstitial  location:  " + location);
                }

                // If mCacheMaps already has an entry for this location, nothing more is reported,
                // so the mediation layer gets no second load success for the same cached ad.
                if (mCacheMaps.containsKey(location)) {
                    return;
                }

                String adRequestId = requestIds.get(location);
                // The SDK keeps the ad itself and shows it by location, so a plain Object is
                // passed as the loaded ad.
                notifyLoadSuccess(location, adRequestId, new Object());
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didFailToLoadInterstitial  location:  " + location);
                }
                // The entry is removed before the error is sent, so a retry for this location is
                // not refused as a duplicate.
                String adRequestId = requestIds.remove(location);
                notifyLoadError(location, adRequestId, ChartboostErrorMapper.map(error));
            }

            @Override
            public void didCloseInterstitial(String location) {
                super.didCloseInterstitial(location);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didCloseInterstitial  location:  " + location);
                }
            }

            @Override
            public void didClickInterstitial(String location) {
                super.didClickInterstitial(location);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didClickInterstitial  location:  " + location);
                }
                // get rather than remove: a click does not end the ad's cycle; the dismiss
                // callback does.
                String adRequestId = requestIds.get(location);
                notifyAdClick(location, adRequestId);
            }

            @Override
            public void didDisplayInterstitial(String location) {
                super.didDisplayInterstitial(location);
                LogUtil.i("ADSDK_ChartboostAdapter", "didDisplayInterstitial  location:  " + location);
                String adRequestId = requestIds.get(location);
                // true marks a display confirmed by the SDK; the show methods send false when they
                // only request a show.
                notifyAdShowReceived(location, adRequestId, true);
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                super.didCacheRewardedVideo(location);
                LogUtil.i("ADSDK_ChartboostAdapter", "didCacheRewardedVideo  location:  " + location);
                // Same duplicate guard as for interstitials, checked against the same mCacheMaps.
                if (mCacheMaps.containsKey(location)) {
                    return;
                }
                String adRequestId = requestIds.get(location);
                // As with interstitials, the cached ad stays inside the SDK and a plain Object is
                // reported.
                notifyLoadSuccess(location, adRequestId, new Object());
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                super.didFailToLoadRewardedVideo(location, error);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didFailToLoadRewardedVideo  location:  " + location);
                }
                String adRequestId = requestIds.remove(location);
                notifyLoadError(location, adRequestId, ChartboostErrorMapper.map(error));
            }

            @Override
            public void didCloseRewardedVideo(String location) {
                super.didCloseRewardedVideo(location);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didCloseRewardedVideo  location:  " + location);
                }
            }

            @Override
            public void didClickRewardedVideo(String location) {
                super.didClickRewardedVideo(location);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didClickRewardedVideo  location:  " + location);
                }

                String adRequestId = requestIds.get(location);
                notifyAdClick(location, adRequestId);
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                super.didCompleteRewardedVideo(location, reward);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didCompleteRewardedVideo  location:  " + location);
                }

                String adRequestId = requestIds.get(location);
                // The reward amount is not passed on; only completion is reported.
                notifyRewardedVideoCompleted(location, adRequestId);
            }

            @Override
            public void didDisplayRewardedVideo(String location) {
                super.didDisplayRewardedVideo(location);
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ChartboostAdapter", "didDisplayRewardedVideo  location:  " + location);
                }

                String adRequestId = requestIds.get(location);
                notifyAdShowReceived(location, adRequestId, true);
            }
        });
    }

    @Override
    public boolean isValid(String unitId) {
        // Valid means there is an entry in mCacheMaps for this location, that entry has not
        // expired, and the SDK still holds an ad for the location. An expired ad gives up its
        // request id, so a new load for the location is accepted.
        if (!mCacheMaps.containsKey(unitId)) {
            return false;
        } else {
            if (mCacheMaps.get(unitId).isExpired()) {
                requestIds.remove(unitId);
                return false;
            }
            // Both types are checked because interstitials and rewarded videos share one location
            // key: for location "A" loaded as an interstitial, hasRewardedVideo is false and
            // hasInterstitial is true, so the result is true.
            return Chartboost.hasRewardedVideo(unitId) || Chartboost.hasInterstitial(unitId);
        }
    }

    @Override
    public String getPlatform() {
        return Platform.CHARTBOOST.getName();
    }

    @Override
    public void doLoadRewardedVideoAd(String unitId, RequestAd ad) {
        // Example: a load for "A" with id r1 is pending and a second load with id r2 arrives; r2
        // gets LOAD_ERROR_INTERNAL, and r1's entry stays in place for its callbacks.
        if (requestIds.containsKey(unitId)) {
            notifyLoadError(unitId, getAdRequestId(ad), AdError.LOAD_ERROR_INTERNAL);
            return;
        }

        LogUtil.i("ADSDK_ChartboostAdapter", "doLoadRewardedVideoAd  adUnitId : " + unitId);
        // The id is stored before the cache call, so SDK callbacks for this location can find it.
        requestIds.put(unitId, getAdRequestId(ad));
        Chartboost.cacheRewardedVideo(unitId);
        // The network request is reported after the cache call has been made.
        notifyNetworkRequest(unitId, getAdRequestId(ad));
    }

    @Override
    public void doLoadSplashAd(String unitId, RequestAd ad, AdSize adSize) {
        // Unsupported types fail at once, and no entry is added to requestIds.
        notifyLoadError(unitId, getAdRequestId(ad), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(String unitId, RequestAd ad, BannerSize bannerSize) {
        notifyLoadError(unitId, getAdRequestId(ad), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadNativeAd(String unitId, RequestAd ad) {
        notifyLoadError(unitId, getAdRequestId(ad), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadInterstitialAd(String unitId, RequestAd ad) {
        // Same duplicate rule as rewarded video; both types check the same map, so a pending
        // rewarded load also blocks an interstitial load for the same location.
        if (requestIds.containsKey(unitId)) {
            notifyLoadError(unitId, getAdRequestId(ad), AdError.LOAD_ERROR_INTERNAL);
            return;
        }

        LogUtil.i("ADSDK_ChartboostAdapter", "doLoadInterstitialAd  adUnitId : " + unitId);
        requestIds.put(unitId, getAdRequestId(ad));
        Chartboost.cacheInterstitial(unitId);
        notifyNetworkRequest(unitId, getAdRequestId(ad));
    }


    @Override
    protected void doShowRewardedVideoAd(String unitId, ResponseAd ad) {
        // The show is requested by location; success arrives later through
        // didDisplayRewardedVideo.
        Chartboost.showRewardedVideo(unitId);
        notifyCallAdShow(unitId, getAdRequestId(ad), false);
    }

    @Override
    protected void doShowInterstitialAd(String unitId, ResponseAd ad) {
        // Same pattern as rewarded video, confirmed later through didDisplayInterstitial.
        Chartboost.showInterstitial(unitId);
        notifyCallAdShow(unitId, getAdRequestId(ad), false);
    }


    @Override
    protected void doShowSplashAd(String unitId, ResponseAd ad, ViewGroup viewGroup) {
        // Unsupported show types report an error by unit id only, without a request id.
        notifyShowError(unitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String unitId, ResponseAd ad, ViewGroup viewGroup) {
        notifyShowError(unitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowNativeAd(String unitId, ResponseAd ad, ViewGroup viewGroup, int tplRes) {
        notifyShowError(unitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void destroyLoadingAd(RequestAd ad) {
        // The super call runs before the null check, so it also receives a null ad.
        super.destroyLoadingAd(ad);
        if (ad == null) {
            return;
        }
        Object chartboostAd = ad.getLoadingAd();
        // Only a ChartboostBanner is detached; any other loading object is left as is.
        if (chartboostAd instanceof ChartboostBanner) {
            ((ChartboostBanner) chartboostAd).detachBanner();
        }
    }

    @Override
    public void destroy(ResponseAd ad) {
        // Unlike destroyLoadingAd, no super method is called here.
        if (ad == null) {
            return;
        }
        Object chartboostAd = ad.getAd();
        if (chartboostAd instanceof ChartboostBanner) {
            ((ChartboostBanner) chartboostAd).detachBanner();
        }
    }

    @Override
    public String getPlatformVersion() {
        // A fixed string reported as the platform version; it is not read from the SDK.
        return "8.1.0.41300";
    }
}
