/*
 * Bridges the Vungle SDK into the MediationAdapter contract for rewarded video and interstitial
 * ads, and answers splash, banner and native requests at once with AdTypeNotSupport. initSdk
 * starts Vungle and reports the outcome through the IInitListener. The load methods ask Vungle to
 * fetch a placement and report success with a bare Object, because playback later goes through
 * Vungle.playAd with the placement id and never reads a stored ad object. The show methods build
 * an AdConfig from the muted flag set by muteAd. They then turn Vungle's play callbacks into the
 * superclass notify calls, keyed by the ResponseAd's request id.
 */
package com.minovex.adsdk.mediation.vungle;

import android.app.Application;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Map;

public class VungleAdapter extends MediationAdapter {

    /**
     * 默认开启声音
     */
    private boolean muted = false;


    /**
     * The listener is told only from inside the InitCallback, never on return from this method, so
     * a caller must wait for onSuccess or onError before treating the SDK as ready.
     */
    @Override
    public void initSdk(Application application, final String appId,
                        Map<String, Object> config, final IInitListener listener) {
        LogUtil.w("ADSDK_Adapter.Vungle", "start vungle init  : " + appId);
        Vungle.init(appId, application, new InitCallback() {
            @Override
            public void onSuccess() {
                if (LogUtil.isShowLog()) {
                    LogUtil.w("ADSDK_Adapter.Vungle", "vungle init success");
                }

                // set user consent
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                // Vungle CCPA opt-in
                Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);

                // Success is reported only after both consent updates above have run, so anything
                // started from the listener's onSuccess runs with those statuses already set.
                listener.onSuccess();
            }

            @Override
            public void onError(VungleException e) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "vungle init fail" + e.getLocalizedMessage());
                }
                // The failure carries Vungle's numeric exception code as text in the AdError
                // extra, made by concatenating the int with an empty string, while the localized
                // message goes only to the log.
                listener.onError(AdError.AdapterInitFail.extra(e.getExceptionCode() + ""));

            }

            // Auto-cached placements are only logged here, and nothing reaches the mediation
            // layer, so such a placement counts as loaded only through a doLoad call.
            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle",
                            "onAutoCacheAdAvailable()  load_success ,  placementId = " + placementId);
                }
            }

        });

    }

    /**
     * Activity class names that host Vungle's full-screen ads; a new set is built on each call, so
     * a caller can change it without affecting later calls.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("com.vungle.warren.ui.VungleActivity");
        set.add("com.vungle.warren.ui.VungleFlexViewActivity");
        return set;
    }

    /**
     * Left empty: loads here keep only a bare Object per placement and playback is by placement
     * id, so this adapter holds no Vungle resource to release per ad.
     */
    @Override
    public void destroy(ResponseAd responseAd) {

    }


    /**
     * Issues the Vungle load and then reports the network request; the result arrives later
     * through the LoadAdCallback, and success and error are both keyed by this method's
     * placementId.
     */
    @Override
    public void doLoadRewardedVideoAd(final String placementId, final RequestAd requestAd) {
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementRefId) {
                // The result is reported under the placementId passed to doLoadRewardedVideoAd,
                // not the placementRefId Vungle passes to the callback.
                notifyLoadSuccess(placementId, getAdRequestId(requestAd),
                        new Object());
                //placeholder object, playback is done by placement id
            }

            @Override
            public void onError(String placementRefId, VungleException e) {
                // A load error with exception code 29 returns here without any notification, so no
                // load error reaches the mediation layer for that code; every other code is
                // converted by VungleErrorMapper.
                if (e.getExceptionCode() == 29){
                    return ;
                }
                notifyLoadError(placementId, getAdRequestId(requestAd), VungleErrorMapper.toAdError
                        (e));
            }
        });
        // This runs right after loadAd is issued, so it reports that the request was sent, not
        // that it finished.
        notifyNetworkRequest(placementId, getAdRequestId(requestAd));
    }

    /**
     * Vungle is used here only for rewarded and interstitial ads, so a splash load fails at once
     * without contacting the SDK.
     */
    @Override
    public void doLoadSplashAd(String placementId, RequestAd requestAd, AdSize adSize) {
        notifyLoadError(placementId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(String placementId, RequestAd requestAd, BannerSize bannerSize) {
        notifyLoadError(placementId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadNativeAd(String placementId, RequestAd requestAd) {
        notifyLoadError(placementId, getAdRequestId(requestAd), AdError.AdTypeNotSupport);
    }

    /**
     * Same flow as the rewarded load, except that success and error are keyed by the
     * placementRefId Vungle passes back rather than by this method's placementId.
     */
    @Override
    public void doLoadInterstitialAd(final String placementId, final RequestAd requestAd) {
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementRefId) {
                notifyLoadSuccess(placementRefId, getAdRequestId(requestAd),
                        new Object());
                //placeholder object, playback is done by placement id
            }

            @Override
            public void onError(String placementRefId, VungleException e) {
                // As in the rewarded load, exception code 29 ends the callback without reporting
                // an error.
                if (e.getExceptionCode() == 29) {
                    return;
                }
                notifyLoadError(placementRefId, getAdRequestId(requestAd), VungleErrorMapper.toAdError
                        (e));
            }
        });
        // Reported once the load has been issued, before Vungle calls back.
        notifyNetworkRequest(placementId, getAdRequestId(requestAd));
    }

    /**
     * Plays the cached placement. Only the one-argument onAdEnd reports a close, onAdRewarded
     * reports the reward and onAdViewed counts the impression, while start, the detailed end and
     * leaving the application are only logged.
     */
    @Override
    protected void doShowRewardedVideoAd(final String placementId, final ResponseAd responseAd) {

        // buildAdConfig runs on every show, so a muteAd change made after loading still applies to
        // the next play.
        Vungle.playAd(placementId, buildAdConfig(), new PlayAdCallback() {
            @Override
            public void onAdStart(String placementReferenceId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdStart:" + placementId);
                }
            }

            @Override
            public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle",
                            "onAdEnd:" + placementId + ":completed=" + completed + "  " +
                                    "isCTAClicked = " +
                                    isCTAClicked);
                }
            }

            @Override
            public void onAdEnd(String placementReferenceId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdEnd() " + placementReferenceId);
                }
                // Close is notified from this one-argument overload only; the three-argument
                // onAdEnd above logs completion and CTA state but notifies nothing.
                notifyAdClose(placementReferenceId, getAdRequestId(responseAd));
            }

            @Override
            public void onAdClick(String placementReferenceId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdClick() " + placementReferenceId);
                }
                notifyAdClick(placementReferenceId, getAdRequestId(responseAd));
            }

            @Override
            public void onAdRewarded(String placementReferenceId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdRewarded() " + placementReferenceId);
                }
                // The reward is granted from onAdRewarded alone, independent of the completed flag
                // the other onAdEnd overload receives.
                notifyRewardedVideoCompleted(placementReferenceId, getAdRequestId(responseAd));
            }

            @Override
            public void onAdLeftApplication(String placementReferenceId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdLeftApplication() " + placementReferenceId);
                }
            }

            @Override
            public void onError(String placementReferenceId, VungleException exception) {
                // The show error is keyed by this method's placementId and carries no request id,
                // unlike the other callbacks here.
                notifyShowError(placementId, VungleErrorMapper.toAdError(exception));
            }

            @Override
            public void onAdViewed(String placementReferenceId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdViewed:" + placementId);
                }
                // The impression is counted when Vungle reports the ad viewed, not at onAdStart,
                // which only logs.
                notifyAdShowReceived(placementReferenceId, getAdRequestId(responseAd), true);
            }
        });

        // notifyCallAdShow is sent right after playAd is issued, whatever later happens in
        // onError.
        notifyCallAdShow(placementId, getAdRequestId(responseAd), false);
    }

    /**
     * Mirrors the rewarded show, except that onAdRewarded only logs, so an interstitial never
     * reports a reward, and the show error is keyed by the callback's id.
     */
    @Override
    protected void doShowInterstitialAd(final String placementId, final ResponseAd responseAd) {

        Vungle.playAd(placementId, buildAdConfig(), new PlayAdCallback() {
            @Override
            public void onAdStart(String placementRefId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdStart:" + placementRefId);
                }
            }

            @Override
            public void onAdEnd(String placementRefId, boolean completed, boolean isCTAClicked) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle",
                            "onAdEnd:" + placementRefId + "  " + "completed : " + completed + "  " +
                                    "isCTAClicked : " +
                                    isCTAClicked);
                }
            }

            @Override
            public void onAdEnd(String placementRefId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdEnd:" + placementRefId);
                }
                notifyAdClose(placementRefId, getAdRequestId(responseAd));

            }

            @Override
            public void onAdClick(String placementRefId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdClick:" + placementRefId);
                }
                notifyAdClick(placementRefId, getAdRequestId(responseAd));

            }

            @Override
            public void onAdRewarded(String placementRefId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdRewarded:" + placementRefId);
                }
            }

            @Override
            public void onAdLeftApplication(String placementRefId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdLeftApplication:" + placementRefId);
                }
            }

            @Override
            public void onError(String placementRefId, VungleException exception) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle",
                            "onError id :" + placementRefId + "  " + "exception : " + exception
                                    .getLocalizedMessage());
                }
                // Keyed by the placementRefId from Vungle, where the rewarded show uses this
                // method's placementId.
                notifyShowError(placementRefId, VungleErrorMapper.toAdError(exception));
            }

            @Override
            public void onAdViewed(String placementRefId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_Adapter.Vungle", "onAdViewed:" + placementRefId);
                }
                // The impression uses this method's placementId, while the close and click above
                // use the id from the callback.
                notifyAdShowReceived(placementId, getAdRequestId(responseAd), true);
            }
        });

        // Reported as soon as playAd is issued, before any play callback.
        notifyCallAdShow(placementId, getAdRequestId(responseAd), false);
    }

    /**
     * Splash, banner and native shows all fail at once with AdTypeNotSupport, in the same way as
     * their loads.
     */
    @Override
    protected void doShowSplashAd(String placementId, ResponseAd responseAd,
                                  ViewGroup adWidget) {
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String placementId, ResponseAd responseAd,
                                  ViewGroup adWidget) {
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowNativeAd(String placementId, ResponseAd responseAd,
                                  ViewGroup adWidget, int layoutId) {
        notifyShowError(placementId, AdError.AdTypeNotSupport);
    }

    /**
     * An ad counts as valid only when the inherited mCacheMaps holds a ResponseAd for the
     * placement and that entry has not expired; Vungle's own cache is not consulted.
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
        return true;
    }

    @Override
    public String getPlatform() {
        return Platform.VUNGLE.getName();
    }

    @Override
    public String getPlatformVersion() {
        return "6.8.1.41300";
    }

    /**
     * The base class gets the call too; the local flag is read by buildAdConfig at each later
     * show, not applied to ads already playing.
     */
    @Override
    public void muteAd(boolean mute) {
        super.muteAd(mute);
        this.muted = mute;
    }

    /**
     * Muting also sets orientation 2. Each show starts from a fresh AdConfig, so an unmuted show
     * keeps the SDK's default orientation after a muted one.
     */
    private AdConfig buildAdConfig() {
        // A new AdConfig per call means no setting from one show carries into the next.
        AdConfig adConfig = new AdConfig();
        if (this.muted) {
            adConfig.setAdOrientation(2);
            adConfig.setMuted(true);
        } else {
            adConfig.setMuted(false);
        }
        return adConfig;
    }
}
