/*
 * Shows interstitial ads through the parent load strategy and starts a reload after each close,
 * load failure and show failure. show asks the parent for a valid ad unit, looks up the load
 * adapter for that unit's platform and passes both to innerShow, which subclasses supply.
 */
package com.minovex.adsdk.ad.max.inter;

import android.os.Bundle;

import com.minovex.adsdk.ad.max.MaxLoadStrategy;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class MaxInterLoadApi extends MaxLoadStrategy {

    private static final String TAG = "ADSDK.MaxInterLoadApi";

    public MaxInterLoadApi(String placementId) {
        super(placementId);
    }

    /**
     * Returns null when no unit is ready. Any Throwable from innerShow is caught and reported
     * through onShowError, which also triggers a reload, and the caller then gets null.
     */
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
    public void onADClose(String adUnitId, String errorMsg, Bundle bundle) {
        super.onADClose(adUnitId, errorMsg, bundle);
        reLoad(adUnitId,false);
    }

    @Override
    public void onLoadError(String adUnitId, String loadAdId, AdError adError) {
        super.onLoadError(adUnitId, loadAdId, adError);
        // Each override runs the parent callback before reLoad; only this load-error path passes
        // true, while close and show error pass false.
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
