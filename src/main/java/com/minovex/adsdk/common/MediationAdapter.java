/*
 * Base class for network adapters. It keeps each unit's in-flight load, request id, request time
 * and listeners, and turns network events into stats events and listener calls. A subclass calls
 * setupLoad, then notifyNetworkRequest when the request goes out, then notifyLoadSuccess or
 * notifyLoadError. The show calls follow from notifyCallAdShow through notifyAdClose. Every map is
 * keyed by ad unit id, so a new load for a unit overwrites that unit's entries.
 */
package com.minovex.adsdk.common;

import android.os.Bundle;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.ltv.LTVManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of a network adapter: keeps each unit's request, its load and show listeners and which
 * units are loading, and turns the network's callbacks into the ad events (Stats), the listeners'
 * calls and, for revenue, the LTV.
 */
public abstract class MediationAdapter implements Adapter {

    // units with a load in flight
    protected final Set<String> mRunningSet = new HashSet<>();

    /**
     * Holds the latest load listener for each unit; it is replaced on the next setupLoad for the
     * same unit.
     */
    protected final Map<String, IAdLoadListener> mAdLoadListenerMap = new HashMap<>();

    /**
     * Nothing in this class writes it, so subclasses must. When a unit has no entry, the notify
     * methods still send stats but call no listener.
     */
    protected final Map<String, IAdShowListener> mAdShowListenerMap = new HashMap<>();

    private final Map<String, String> mRequestIdMap = new HashMap<>();

    /**
     * Start time of each unit's current network request, used for the load duration.
     */
    private final Map<String, Long> mRequestTimeMap = new HashMap<>();

    @Override
    public boolean canLoad(String adUnitId) {
        // A unit may load only when no load is in flight and no ad is ready; isValid comes from
        // the subclass.
        return !mRunningSet.contains(adUnitId) && !isValid(adUnitId);
    }

    /**
     * Records the request before the network is asked.
     */
    protected void setupLoad(RequestAd requestAd, IAdLoadListener listener) {
        String unitId = requestAd.getUnitId();
        mAdLoadListenerMap.put(unitId, listener);
        mRequestIdMap.put(unitId, requestAd.getAdRequestId());
        // The unit is marked running before the network is asked, so canLoad returns false while
        // the request is pending.
        mRunningSet.add(unitId);
    }

    protected String getAdRequestId(String unitId) {
        String requestId = mRequestIdMap.get(unitId);
        // Returns "" when setupLoad never ran for the unit, so the stats calls never get a null
        // id.
        return requestId == null ? "" : requestId;
    }

    protected void notifyNetworkRequest(String unitId) {
        mRequestTimeMap.put(unitId, System.currentTimeMillis());
        Stats.statsNetworkRequest(unitId, getAdRequestId(unitId));
    }

    private long getLoadDuration(String unitId) {
        Long start = mRequestTimeMap.get(unitId);
        // Is 0 when no request time was recorded. For example, a request at 1000 ms answered at
        // 3500 ms gives 2500.
        return start == null ? 0 : System.currentTimeMillis() - start;
    }

    protected void notifyLoadSuccess(String unitId, Bundle extras) {
        // The unit leaves the running set before the stats event and listener run, so a reload
        // triggered from the listener is not blocked by this finished load.
        mRunningSet.remove(unitId);
        Stats.statsADFill(unitId, getAdRequestId(unitId), getLoadDuration(unitId), extras);
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onLoadSuccess(unitId, getAdRequestId(unitId));
        }
    }

    protected void notifyLoadError(String unitId, AdError adError) {
        // As on success, the unit leaves the running set first, so the strategy's delayed retry
        // can pass canLoad.
        mRunningSet.remove(unitId);
        Stats.statsADFillError(unitId, getAdRequestId(unitId), adError, getLoadDuration(unitId));
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onLoadError(unitId, getAdRequestId(unitId), adError);
        }
    }

    /**
     * The SDK was asked to show.
     */
    protected void notifyCallAdShow(String unitId) {
        Stats.statsADShow(unitId, getAdRequestId(unitId));
    }

    /**
     * The network reports the ad on screen.
     */
    protected void notifyAdShowReceived(String unitId, Bundle extras) {
        StatsIdStore.get().updateShowTimestamp(unitId);
        Stats.statsADShowCallBackReceived(unitId, getAdRequestId(unitId), extras);
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            // errorMsg is passed as null on every show, click, close and reward callback.
            listener.onADShow(unitId, null, extras);
        }
    }

    protected void notifyAdClick(String unitId, Bundle extras) {
        Stats.statsADClick(unitId, getAdRequestId(unitId), extras);
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADClick(unitId, null, extras);
        }
    }

    protected void notifyAdClose(String unitId, Bundle extras) {
        Stats.statsADClose(unitId, getAdRequestId(unitId), extras);
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onADClose(unitId, null, extras);
        }
    }

    protected void notifyRewardedVideoCompleted(String unitId, Bundle extras) {
        Stats.statsADRewardCallbackReceived(unitId, getAdRequestId(unitId), extras);
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onRewardedVideoCompleted(unitId, null, extras);
        }
    }

    protected void notifyShowError(String unitId, AdError adError, Bundle extras) {
        // The AdError goes to the listener only; the show-error stats event does not receive it.
        Stats.statsADShowError(unitId, getAdRequestId(unitId), extras);
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onShowError(unitId, adError);
        }
    }

    /**
     * Revenue is in USD per impression; the impression event and the LTV take it per thousand.
     */
    protected void notifyAdRevenue(String unitId, double revenue, Bundle extras) {
        // Example: a revenue of 0.0025 USD becomes 2.5 for both the impression event and the LTV
        // increase.
        Stats.statsAdImpression(unitId, revenue * 1000, extras);
        LTVManager.get().increaseLTV(revenue * 1000);
    }
}
