package com.minovex.adsdk.ad.max;

import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.LoadApi;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads every ad unit of one placement through its platform's adapter and picks the unit to show,
 * in priority order (1 first). Adapter callbacks for the placement's units come back here and go
 * on to the game's listener; subclasses decide when to load again.
 */
public abstract class MaxLoadStrategy implements LoadApi, Adapter.IAdLoadListener, Adapter.IAdShowListener {

    private static final String TAG = "ADSDK.MaxLoadStrategy";

    protected final String mPlacementId;

    protected IADListener mAdListener;

    public MaxLoadStrategy(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public void load() {
        for (AdUnit adUnit : getAdUnits()) {
            loadAdUnit(adUnit);
        }
    }

    /**
     * A unit already loading or holding an ad is left alone.
     */
    private void loadAdUnit(AdUnit adUnit) {
        Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
        if (adapter == null || !adapter.canLoad(adUnit.getAdUnitId())) {
            return;
        }
        StatsIdStore.get().updateRequestId(adUnit.getAdUnitId());
        doAdapterLoad(adapter, adUnit);
    }

    /**
     * Loads the unit again: at once after a close or a show error, after the placement's
     * autoLoadSeconds after a failed load.
     */
    protected void reLoad(String adUnitId, boolean isLoadError) {
        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (adUnit == null) {
            return;
        }
        if (isLoadError) {
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(mPlacementId);
            long delay = placementAdUnit == null ? 0 : placementAdUnit.getAutoLoadSeconds() * 1000L;
            Utils.getMainHandler().postDelayed(() -> loadAdUnit(adUnit), delay);
        } else {
            loadAdUnit(adUnit);
        }
    }

    /**
     * The first unit, in priority order, whose adapter has an ad to show.
     */
    protected AdUnit getValidShowAdUnit() {
        for (AdUnit adUnit : getAdUnits()) {
            Adapter adapter = AdapterRepository.get().getLoadAdapter(adUnit.getPlatform());
            if (adapter != null && adapter.isValid(adUnit.getAdUnitId())) {
                return adUnit;
            }
        }
        LogUtil.i(TAG, "no valid ad to show for placement: " + mPlacementId);
        return null;
    }

    private List<AdUnit> getAdUnits() {
        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(mPlacementId);
        if (placementAdUnit == null) {
            return Collections.emptyList();
        }
        List<AdUnit> adUnits = new ArrayList<>(placementAdUnit.getAdUnits());
        Collections.sort(adUnits, Comparator.comparingInt(AdUnit::getPriority));
        return adUnits;
    }

    @Override
    public AdUnit show() {
        return null;
    }

    @Override
    public AdUnit show(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public AdUnit isReady(boolean isReport) {
        AdUnit adUnit = getValidShowAdUnit();
        if (isReport) {
            Stats.statsADReady(mPlacementId, adUnit == null ? null : adUnit.getAdUnitId(), adUnit != null);
        }
        return adUnit;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setAdListener(IADListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Builds the unit's request and hands it to the adapter.
     */
    protected abstract void doAdapterLoad(Adapter adapter, AdUnit adUnit);

    @Override
    public void onLoadSuccess(String adUnitId, String loadAdId) {
        LogUtil.i(TAG, "onLoadSuccess placement: " + mPlacementId + " adUnitId: " + adUnitId);
    }

    @Override
    public void onLoadError(String adUnitId, String loadAdId, AdError adError) {
        LogUtil.i(TAG, "onLoadError placement: " + mPlacementId + " adUnitId: " + adUnitId + " " + adError);
    }

    @Override
    public void onADShow(String adUnitId, String errorMsg, Bundle bundle) {
        if (mAdListener != null) {
            mAdListener.onADShow(adUnitId);
        }
    }

    @Override
    public void onADClick(String adUnitId, String errorMsg, Bundle bundle) {
        if (mAdListener != null) {
            mAdListener.onADClick(adUnitId);
        }
    }

    @Override
    public void onADClose(String adUnitId, String errorMsg, Bundle bundle) {
        if (mAdListener != null) {
            mAdListener.onADClose(adUnitId);
        }
    }

    /**
     * Only rewarded placements tell the game of a reward (MaxRewardLoadApi).
     */
    @Override
    public void onRewardedVideoCompleted(String adUnitId, String errorMsg, Bundle bundle) {
        LogUtil.i(TAG, "onRewardedVideoCompleted placement: " + mPlacementId + " adUnitId: " + adUnitId);
    }

    @Override
    public void onShowError(String adUnitId, AdError adError) {
        if (mAdListener != null) {
            mAdListener.onShowError(adUnitId, adError);
        }
    }
}
