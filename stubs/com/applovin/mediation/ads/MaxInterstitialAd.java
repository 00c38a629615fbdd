// Stand-in for the AppLovin MAX SDK's interstitial (com.applovin.mediation.ads.MaxInterstitialAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd extends StandInFullscreenAd {

    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        mLocalExtraParameters.put(key, value);
    }

    public void loadAd() {
        load();
    }

    public boolean isReady() {
        return isAdReady();
    }

    public void showAd(Activity activity) {
        show(activity);
    }

    @Override
    void onClosed(MaxAd ad) {
    }
}
