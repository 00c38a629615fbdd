/*
 * Sends rewarded video load requests and shows the loaded ad through the platform adapter, filling
 * in the load and show hooks of the rewarded strategy.
 */
package com.minovex.adsdk.ad.max.reward;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class MaxRewardLoadImpl extends MaxRewardLoadApi {

    private static final String TAG = "ADSDK.MaxRewardLoadImpl";

    public MaxRewardLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        String adUnitId = adUnit.getAdUnitId();

        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        // Unlike the interstitial version, the type is always REWARDED here, whatever type the ad
        // unit was configured with.
        RequestAd requestAd = new RequestAd(adUnitId, requestId, AdType.REWARDED);

        RequestAttachNetworkInfo networkInfo = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        // When the unit has an APS attach config, that config's ad unit id is added under
        // "apsRewardId".
        if(networkInfo != null)
            requestAd.putExtra("apsRewardId", networkInfo.getAdUnitId());

        adapter.loadRewardedVideoAd(requestAd,this);
    }

    @Override
    protected AdUnit innerShow(Adapter adapter, AdUnit adUnit) {
        // Returns the given unit unchanged, so show reports it as shown unless the adapter call
        // throws.
        adapter.showRewardedVideoAd(adUnit.getAdUnitId(), this);
        return adUnit;
    }
}
