// Stand-in for the AppLovin MAX SDK's interstitial (com.applovin.mediation.ads.MaxInterstitialAd).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends StandInFullscreenAd {

    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        mListener = listener;
    }

    @Override
    void onClosed(MaxAd ad) {
    }
}
