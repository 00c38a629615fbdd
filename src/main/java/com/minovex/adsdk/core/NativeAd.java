/*
 * Public native ad handle for one placement. It forwards load, show into a container, the
 * readiness checks, the listener and destroy to a load API taken from the MAX factory. That
 * factory returns null for native, so as the code stands every call takes its null branch: load,
 * destroy and setAdListener do nothing, and show, isReady and isValid return null.
 */
package com.minovex.adsdk.core;

import android.view.ViewGroup;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;

public class NativeAd {

    private LoadApi mNativeLoadApi;

    public NativeAd(String placementId) {
        mNativeLoadApi = new MAXStrategyFactory().createNativeLoadApi(placementId);
    }

    public void load() {
        if(mNativeLoadApi != null){
            mNativeLoadApi.load();
        }
    }

    public AdUnit show(ViewGroup viewGroup) {
        if(mNativeLoadApi != null){
            return mNativeLoadApi.show(viewGroup);
        }
        return null;
    }
    public AdUnit isReady() {
        if(mNativeLoadApi != null){
            return mNativeLoadApi.isReady(true);
        }
        return null;
    }

    public AdUnit isValid() {
        if(mNativeLoadApi != null){
            return mNativeLoadApi.isReady(false);
        }
        return null;
    }

    public void destroy(){
        if(mNativeLoadApi != null){
            mNativeLoadApi.destroy();
        }
    }

    public void setAdListener(IADListener adListener){
        if(mNativeLoadApi != null){
            mNativeLoadApi.setAdListener(adListener);
        }
    }


}
