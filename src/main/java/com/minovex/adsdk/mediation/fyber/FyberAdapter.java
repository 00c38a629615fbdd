/*
 * Connects the host mediation layer to the Fyber Marketplace SDK for rewarded video, interstitial
 * and banner ads, while splash and native requests fail at once with a not-supported error. Each
 * load builds a fresh InneractiveAdSpot with one unit controller, attaches listeners that turn SDK
 * callbacks into the base class notify calls, stores the spot on the RequestAd and then starts the
 * request. On success the spot itself becomes the loaded ad, so the show methods cast
 * ResponseAd.getAd() back to InneractiveAdSpot and use its selected unit controller, while destroy
 * and isValid check for that type first. Fullscreen shows also need a current Activity from the
 * base class.
 */
package com.minovex.adsdk.mediation.fyber;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashSet;
import java.util.Map;

/**
 * Holds no instance fields of its own; per-ad state lives in the spots stored on RequestAd and
 * ResponseAd, and cached responses are read from the inherited mCacheMaps keyed by ad unit id.
 */
public class FyberAdapter extends MediationAdapter {

    /**
     * Prefix shared by every log line from this adapter, so its output can be filtered in one
     * place.
     */
    private static final String TAG = "ADSDK_FyberAdapter";

    /**
     * Starts Fyber with the application context from the base class, not the application argument;
     * the result reaches the listener only through the asynchronous callback below.
     */
    @Override
    public void initSdk(Application application, String adAppId, Map<String, Object> customParameter, IInitListener listener) {
        InneractiveAdManager.initialize(getApplicationCtx(), adAppId, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                // Only SUCCESSFULLY counts as success; any other status goes to onError with its
                // enum name appended, so a status named X yields the message "Fyber init fail: X".
                if (status == FyberInitStatus.SUCCESSFULLY) {
                    listener.onSuccess();
                    LogUtil.i(TAG, "fyber  init success");
                } else {
                    listener.onError(AdError.AdapterInitFail.extra("Fyber init fail: " + status.name()));
                    LogUtil.i(TAG, "fyber  init fail " + status);
                }
            }
        });
        // Both privacy calls run right after initialize is invoked, without waiting for its
        // callback; setConsent below later passes the host's own choice to this same GDPR setter.
        InneractiveAdManager.setGdprConsent(true);
        // Passes a fixed US privacy string; nothing else in this class sets it again.
        InneractiveAdManager.setUSPrivacyString("1YNN");
    }

    /**
     * Builds a new set on each call, so a caller may change it without affecting later calls; the
     * entries are fully qualified names of activities inside the Fyber SDK that its ads and in-ad
     * browser open.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        set.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        set.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        return set;
    }

    /**
     * Builds a spot whose only fullscreen controller carries a video content controller; the video
     * listener signals the reward, while the fullscreen listener reports impression, click, close
     * and display errors, all tagged with this request's id.
     */
    @Override
    public void doLoadRewardedVideoAd(String adUnitId, RequestAd requestAd) {

        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
        videoContentController.setEventsListener(new VideoContentListener() {

            @Override
            public void onProgress(int totalVideoDuration, int currentPosition) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onProgress:" + totalVideoDuration + ":" + currentPosition);
            }

            @Override
            public void onCompleted() {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onCompleted");
                // Video completion is the only place the reward is signalled; a player error only
                // logs and a dismiss only reports a close, so neither grants a reward.
                notifyRewardedVideoCompleted(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onPlayerError() {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onPlayerError");
            }
        });
        // Attaching the video controller to the fullscreen controller is what routes onCompleted
        // above to the reward notification.
        controller.addContentController(videoContentController);
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdImpression:" + adUnitId);
                // Passes true here, while the show methods pass false to notifyCallAdShow, so the
                // SDK-confirmed impression and the local show call are reported apart.
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdWillOpenExternalApp:" + adUnitId);
            }


            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdEnteredErrorState:" + adUnitId);
                // Display errors carry only the unit id into notifyShowError, with the SDK message
                // prefixed by "Fyber:".
                notifyShowError(adUnitId, AdError.AdShowFail.extra("Fyber:" + adDisplayError.getLocalizedMessage()));
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdDismissed:" + adUnitId);
                notifyAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                notifyAdClick(adUnitId, getAdRequestId(requestAd));

            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdWillCloseInternalBrowser:" + adUnitId);
            }
        });
        // This is the spot's only controller, which is why doShowRewardedVideoAd can cast
        // getSelectedUnitController() to the fullscreen type.
        spot.addUnitController(controller);
        spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "interstitial ad loaded");
                // The spot itself is handed up as the loaded ad; the show, destroy and isValid
                // methods rely on this when they read getAd().
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), inneractiveAdSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "interstitial ad load fail: " + inneractiveErrorCode);
                // SDK error codes are mapped through FyberErrorCodeConverter into the host's
                // AdError type before being reported.
                notifyLoadError(adUnitId, getAdRequestId(requestAd), FyberErrorCodeConverter.convert(inneractiveErrorCode));
            }
        });

        InneractiveAdRequest request = new InneractiveAdRequest(adUnitId);
        // Stores the spot on the request before the network call, so destroyLoadingAd can reach it
        // through getLoadingAd while the load is still pending.
        requestAd.withLoadingAd(spot);
        spot.requestAd(request);
        // Marks that a network request was issued for this request id; the outcome arrives
        // separately through the request listener set above.
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    /**
     * No spot is created; the load fails immediately through the normal error path with
     * AdTypeNotSupport.
     */
    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd, AdSize adSize) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    /**
     * Same flow as the fullscreen loads but with an ad-view controller; its expand, resize and
     * collapse callbacks are only logged and reach no notify call.
     */
    @Override
    public void doLoadBannerAd(String adUnitId, RequestAd requestAd, BannerSize size) {

        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
        controller.setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdImpression:" + adUnitId);
                // Banner impressions are reported the same way as fullscreen ones, with true, once
                // the SDK confirms the impression.
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                notifyAdClick(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdWillCloseInternalBrowser:" + adUnitId);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdWillOpenExternalApp:" + adUnitId);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdEnteredErrorState:" + adUnitId);
                notifyShowError(adUnitId, AdError.AdShowFail.extra("Fyber:" + adDisplayError.getLocalizedMessage()));
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdExpanded:" + adUnitId);
            }

            @Override
            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdResized:" + adUnitId);
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdCollapsed:" + adUnitId);
            }

        });
        // As with the fullscreen loads, this is the spot's only controller, which doShowBannerAd
        // relies on when it casts to InneractiveAdViewUnitController.
        spot.addUnitController(controller);
        InneractiveAdRequest request = new InneractiveAdRequest(adUnitId);
        spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "banner ad loaded");
                // The spot becomes the loaded banner ad; doShowBannerAd later binds its controller
                // into the host container.
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), inneractiveAdSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "banner ad load fail: " + inneractiveErrorCode);
                notifyLoadError(adUnitId, getAdRequestId(requestAd), FyberErrorCodeConverter.convert(inneractiveErrorCode));
            }
        });


        // The spot is stored before requestAd, so a cancel during loading can still destroy it.
        requestAd.withLoadingAd(spot);
        spot.requestAd(request);
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd) {
        // Native ads are not supported, so the request fails at once without contacting the SDK.
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    /**
     * Same steps as the rewarded load but with no video content controller, so there is no
     * completion callback and no reward notification.
     */
    @Override
    public void doLoadInterstitialAd(String adUnitId, RequestAd requestAd) {
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdImpression:" + adUnitId);
                notifyAdShowReceived(adUnitId, getAdRequestId(requestAd), true);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdWillOpenExternalApp:" + adUnitId);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdEnteredErrorState:" + adUnitId);
                notifyShowError(adUnitId, AdError.AdShowFail.extra("Fyber:" + adDisplayError.getLocalizedMessage()));
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdDismissed:" + adUnitId);
                // Dismissal is the close signal for interstitials; nothing here tracks whether the
                // ad was clicked first.
                notifyAdClose(adUnitId, getAdRequestId(requestAd));
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                notifyAdClick(adUnitId, getAdRequestId(requestAd));

            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "onAdWillCloseInternalBrowser:" + adUnitId);
            }
        });
        // The fullscreen controller is the spot's only controller, matching the cast in
        // doShowInterstitialAd.
        spot.addUnitController(controller);
        InneractiveAdRequest request = new InneractiveAdRequest(adUnitId);

        spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "interstitial ad loaded");
                notifyLoadSuccess(adUnitId, getAdRequestId(requestAd), inneractiveAdSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                if (LogUtil.isShowLog())
                    LogUtil.i(TAG, "interstitial ad load fail: " + inneractiveErrorCode);
                notifyLoadError(adUnitId, getAdRequestId(requestAd), FyberErrorCodeConverter.convert(inneractiveErrorCode));
            }
        });

        // Registers the spot as the loading ad before the request starts, as in the other loads.
        requestAd.withLoadingAd(spot);
        spot.requestAd(request);
        notifyNetworkRequest(adUnitId, getAdRequestId(requestAd));
    }


    /**
     * Shows the loaded spot in the current Activity; with no Activity the show fails with
     * "activity is null" and the SDK is not called.
     */
    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("activity is null"));
            return;
        }
        //noinspection ConstantConditions
        InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) ((InneractiveAdSpot) responseAd.getAd()).getSelectedUnitController();
        unitController.show(activity);
        // false marks this as the show call only; the impression itself is reported with true when
        // the SDK calls onAdImpression.
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    /**
     * Same steps as the rewarded show; reward handling differs only in the listeners attached at
     * load time.
     */
    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.extra("activity is null"));
            return;
        }
        InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) ((InneractiveAdSpot) responseAd.getAd()).getSelectedUnitController();
        unitController.show(activity);
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        // Splash ads never load through this adapter, so a show attempt reports AdTypeNotSupport.
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    /**
     * Needs no Activity check because the banner is bound into the caller's container rather than
     * opened as a screen.
     */
    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        InneractiveAdViewUnitController unitController = (InneractiveAdViewUnitController) ((InneractiveAdSpot) responseAd.getAd()).getSelectedUnitController();
        // The container is made visible and emptied first, so an earlier banner or any other child
        // view does not stay beside the new one.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        // Binding the controller to the container is what places the banner on screen; the
        // impression is reported later by onAdImpression.
        unitController.bindView(container);
        notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup container, int layoutId) {
        // Native ads never load through this adapter, so a show attempt reports AdTypeNotSupport.
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    /**
     * Cancels a load in progress by destroying the spot stored by withLoadingAd; a null request or
     * a loading ad of another type is ignored.
     */
    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        if (requestAd == null) {
            return;
        }
        Object ad = requestAd.getLoadingAd();
        if (ad instanceof InneractiveAdSpot) {
            InneractiveAdSpot inneractiveAdSpot = (InneractiveAdSpot) ad;
            inneractiveAdSpot.destroy();
        }
    }


    /**
     * Frees a loaded spot; a null response or an ad that is not an InneractiveAdSpot is left
     * alone.
     */
    @Override
    public void destroy(ResponseAd responseAd) {
        if (responseAd == null) {
            return;
        }
        Object ad = responseAd.getAd();
        if (ad instanceof InneractiveAdSpot) {
            InneractiveAdSpot inneractiveAdSpot = (InneractiveAdSpot) ad;
            inneractiveAdSpot.destroy();
        }
    }

    /**
     * Keeps the base class handling through super and also forwards the flag to Fyber, replacing
     * the true set during initSdk.
     */
    @Override
    public void setConsent(boolean isConsent) {
        super.setConsent(isConsent);
        InneractiveAdManager.setGdprConsent(isConsent);
    }

    /**
     * Checks in order: cached, not expired, then the SDK's own readiness. For example, a cached
     * unexpired response whose spot reports isReady() false returns false, while one holding a
     * non-spot ad returns true without asking the SDK.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        // The containsKey check above ensures a cached entry exists before isExpired is called on
        // it.
        ResponseAd responseAd = mCacheMaps.get(adUnitId);
        if (responseAd.isExpired()) {
            return false;
        }
        if (responseAd.getAd() instanceof InneractiveAdSpot) {
            return ((InneractiveAdSpot) responseAd.getAd()).isReady();
        }
        return true;
    }

    /**
     * The name comes from Platform.FYBER, so it matches the value the shared code uses for this
     * network.
     */
    @Override
    public String getPlatform() {
        return Platform.FYBER.getName();
    }

    /**
     * Returned as a fixed string, not read from the SDK at runtime, so it does not follow the
     * Fyber dependency on its own.
     */
    @Override
    public String getPlatformVersion() {
        return "4.1.3";
    }
}
