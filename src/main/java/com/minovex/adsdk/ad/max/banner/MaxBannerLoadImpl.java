/*
 * Banner placement strategy. It loads each unit with the placement's configured banner size. On a
 * show it puts the highest-priority ready unit into the container the game gives, and it remembers
 * that unit so destroy can release it. Only a failed load schedules a reload here.
 */
package com.minovex.adsdk.ad.max.banner;

import android.view.ViewGroup;

import com.minovex.adsdk.ad.max.MaxLoadStrategy;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.repository.AdapterRepository;

/**
 * Banner strategy: the loaded banner goes into the game's container; destroy takes it out and
 * drops it.
 */
public class MaxBannerLoadImpl extends MaxLoadStrategy {

    /**
     * The unit last put into a container; null before any show and after destroy. Only one unit is
     * tracked, so a second show replaces the reference to the first.
     */
    private AdUnit mShowAdUnit;

    public MaxBannerLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected void doAdapterLoad(Adapter adapter, AdUnit adUnit) {
        String adUnitId = adUnit.getAdUnitId();

        // loadAdUnit calls updateRequestId just before doAdapterLoad, so this is the fresh id for
        // this request.
        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        RequestAd requestAd = new RequestAd(adUnitId, requestId, AdType.BANNER);

        // When an APS network is attached, its unit id is sent as the "apsBannerId" extra.
        RequestAttachNetworkInfo networkInfo = adUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if (networkInfo != null)
            requestAd.putExtra("apsBannerId", networkInfo.getAdUnitId());

        adapter.loadBannerAd(requestAd, DataRepository.get().getBannerSize(mPlacementId), this);
    }

    @Override
    public AdUnit show(ViewGroup viewGroup) {
        AdUnit adUnit = getValidShowAdUnit();
        if (adUnit == null) {
            return null;
        }
        // The adapter is not null-checked: getValidShowAdUnit only returns a unit whose adapter it
        // found non-null.
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        adapter.showBannerAd(adUnit.getAdUnitId(), viewGroup, this);
        mShowAdUnit = adUnit;
        return adUnit;
    }

    @Override
    public void destroy() {
        if (mShowAdUnit == null) {
            return;
        }
        Adapter adapter = AdapterRepository.get().getLoadAdapter(mShowAdUnit.getPlatform());
        // The adapter's destroy also takes the banner out of its container.
        adapter.destroy(mShowAdUnit.getAdUnitId());
        mShowAdUnit = null;
    }

    @Override
    public void onLoadError(String adUnitId, String loadAdId, AdError adError) {
        super.onLoadError(adUnitId, loadAdId, adError);
        // true picks the delayed retry. For example, with autoLoadSeconds of 30 the unit is loaded
        // again after 30000 ms on the main handler.
        reLoad(adUnitId, true);
    }
}
