// Part of the stand-in for the AppLovin MAX SDK: what its interstitial, rewarded and banner ads
// share. A load fills when the unit is one of the ad unit ids the SDK was initialized with, else it
// fails with no fill. An APS bid handed over ("amazon_ad_response") joins the auction and wins it.
// Each impression pays a flat REVENUE_PER_IMPRESSION. Callbacks come on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

class StandInAd {

    static final double REVENUE_PER_IMPRESSION = 0.01;

    final String mAdUnitId;
    final Map<String, Object> mLocalExtraParameters = new HashMap<>();
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    MaxAdListener mListener;
    MaxAdRevenueListener mRevenueListener;
    MaxAd mLoadedAd;

    StandInAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    void load() {
        AppLovinSdk.whenInitialized(() -> {
            boolean known = AppLovinSdk.getInstance(null).getSettings()
                    .getInitializationAdUnitIds().contains(mAdUnitId);
            if (!known) {
                if (mListener != null) {
                    mListener.onAdLoadFailed(mAdUnitId, new MaxError(MaxErrorCode.NO_FILL, "No Fill"));
                }
                return;
            }
            String network = mLocalExtraParameters.containsKey("amazon_ad_response") ? "APS" : "AppLovin";
            mLoadedAd = new MaxAd(mAdUnitId, network, REVENUE_PER_IMPRESSION);
            if (mListener != null) {
                mListener.onAdLoaded(mLoadedAd);
            }
        });
    }

    void payImpression(MaxAd ad) {
        if (mRevenueListener != null) {
            mRevenueListener.onAdRevenuePaid(ad);
        }
    }

    boolean isMuted() {
        return AppLovinSdk.getInstance(null).getSettings().isMuted();
    }
}
