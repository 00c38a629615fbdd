/*
 * Builds interstitial load requests and shows the loaded interstitial through the platform
 * adapter, filling in the load and show hooks that the interstitial strategy leaves open.
 */
package com.minovex.adsdk.ad.max.inter;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class MaxInterLoadImpl extends MaxInterLoadApi {


    public MaxInterLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {

        AdType adType = adUnit.getAdType();
        String adUnitId = adUnit.getAdUnitId();

        // The request carries the unit's configured ad type and the request id stored for this
        // unit; a unit with an APS attach config also sends that config's ad unit id under
        // "apsInterId".
        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        RequestAd requestAd = new RequestAd(adUnitId, requestId, adType);

        RequestAttachNetworkInfo networkInfo = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if(networkInfo != null)
            requestAd.putExtra("apsInterId", networkInfo.getAdUnitId());

        adapter.loadInterstitialAd(requestAd, this);
    }

    @Override
    protected AdUnit innerShow(Adapter adapter, AdUnit adUnit) {
        // Returns the same unit it was given, so show reports it as shown once the adapter call
        // returns without throwing.
        adapter.showInterstitialAd(adUnit.getAdUnitId(), this);
        return adUnit;
    }
}
