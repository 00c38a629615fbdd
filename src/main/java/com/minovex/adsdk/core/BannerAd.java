/*
 * Public banner handle for one placement. It builds its load API from the MAX factory and forwards
 * load, show into a container, the readiness checks, the listener and destroy to it. Each call is
 * skipped, returning null where there is a result, when the factory gave no API.
 */
package com.minovex.adsdk.core;

import android.view.ViewGroup;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;

public class BannerAd {

    private LoadApi mBannerLoadApi;

    public BannerAd(String placementId) {
        mBannerLoadApi = new MAXStrategyFactory().createBannerLoadApi(placementId);
    }

    public void load() {
        if(mBannerLoadApi != null){
            mBannerLoadApi.load();
        }
    }

    public AdUnit show(ViewGroup viewGroup) {
        if(mBannerLoadApi != null){
            return mBannerLoadApi.show(viewGroup);
        }
        return null;
    }
    /**
     * isReady and isValid differ only in the flag they pass on: true here, false in isValid.
     */
    public AdUnit isReady() {
        if(mBannerLoadApi != null){
            return mBannerLoadApi.isReady(true);
        }
        return null;
    }

    public AdUnit isValid() {
        if(mBannerLoadApi != null){
            return mBannerLoadApi.isReady(false);
        }
        return null;
    }

    public void destroy(){
        if(mBannerLoadApi != null){
            mBannerLoadApi.destroy();
        }
    }

    public void setAdListener(IADListener adListener){
        if(mBannerLoadApi != null){
            mBannerLoadApi.setAdListener(adListener);
        }
    }
}
