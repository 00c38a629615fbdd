/*
 * Shows rewarded video ads through the parent load strategy, starts a reload after each close,
 * load failure and show failure, and passes reward completion on to the app listener. show asks
 * the parent for a valid ad unit, finds the load adapter for its platform and calls the innerShow
 * that subclasses supply; a Throwable thrown there is reported as a show error and show returns
 * null.
 */
package com.minovex.adsdk.ad.max.reward;

import android.os.Bundle;

import com.minovex.adsdk.ad.max.MaxLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class MaxRewardLoadApi extends MaxLoadStrategy {

    private static final String TAG = "ADSDK.MaxRewardLoadApi";


    public MaxRewardLoadApi(String placementId) {
        super(placementId);
    }

    @Override
    public AdUnit show() {

        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null) {
            return null;
        }
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());

        AdUnit showAdUnit = null;

        try {
            showAdUnit = innerShow(adapter, adUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            onShowError(adUnit.getAdUnitId(), AdError.AdShowFail.extra(e.getMessage()));
        }

        return showAdUnit;
    }

    @Override
    public void onRewardedVideoCompleted(String adUnitId, String errorMsg, Bundle bundle) {
        // The parent handles the callback first. The app listener, when one is set, then receives
        // only the ad unit id, not the error message or the bundle.
        super.onRewardedVideoCompleted(adUnitId, errorMsg, bundle);

        if(mAdListener != null){
            mAdListener.onRewardedVideoCompleted(adUnitId);
        }
    }

    @Override
    public void onADClose(String adUnitId, String errorMsg, Bundle bundle) {
        super.onADClose(adUnitId, errorMsg, bundle);
        reLoad(adUnitId,false);
    }

    @Override
    public void onLoadError(String adUnitId, String loadAdId, AdError adError) {
        super.onLoadError(adUnitId, loadAdId, adError);
        // Only this load-error path passes true to reLoad; the close and show-error paths pass
        // false.
        reLoad(adUnitId,true);
    }

    @Override
    public void onShowError(String adUnitId, AdError adError) {
        super.onShowError(adUnitId, adError);
        reLoad(adUnitId,false);
    }

    /**
     * 子类实现 展示的api不同
     */
    protected abstract AdUnit innerShow(Adapter adapter, AdUnit adUnit);
}
