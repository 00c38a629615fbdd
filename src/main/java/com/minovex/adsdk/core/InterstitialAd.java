/*
 * Public interstitial handle for one placement. It creates the MAX interstitial load API and
 * forwards show, load, the readiness checks and the listener to it, doing nothing or returning
 * null when no API was created.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;

public class InterstitialAd {

    private LoadApi mInterLoadApi;

    public InterstitialAd(String placementId) {
        mInterLoadApi = new MAXStrategyFactory().createInterLoadApi(placementId);
    }

    public AdUnit show() {
        if(mInterLoadApi != null){
            return mInterLoadApi.show();
        }
        return null;
    }

    public void load() {
        if(mInterLoadApi != null){
            mInterLoadApi.load();
        }
    }

    /**
     * isReady passes true and isValid passes false to the same isReady method; both return an
     * AdUnit, or null when there is no API.
     */
    public AdUnit isReady() {
       if(mInterLoadApi != null){
            return mInterLoadApi.isReady(true);
        }
       return null;
    }

    public AdUnit isValid() {
        if(mInterLoadApi != null){
            return mInterLoadApi.isReady(false);
        }
        return null;
    }

    public void setAdListener(IADListener adListener){
        if(mInterLoadApi != null){
            mInterLoadApi.setAdListener(adListener);
        }
    }

}
