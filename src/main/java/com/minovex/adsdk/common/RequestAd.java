/*
 * Carries one load request to a mediation adapter: the unit id, a per-request id and the ad
 * format. It also holds a map of extras that callers fill before handing the request over and
 * adapters read, for example to find an APS pre-bid unit id.
 */
package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * One load request for an ad unit, with extras for the adapter (e.g. APS pre-bid ids).
 */
public class RequestAd {
    private final String mUnitId;
    private final String mAdRequestId;
    private final AdType mAdType;
    /**
     * getExtras hands out this same map, so a change made through it is seen by every holder of
     * the request.
     */
    private final Map<String, Object> mExtras = new HashMap<>();

    public RequestAd(String unitId, String adRequestId, AdType adType) {
        mUnitId = unitId;
        mAdRequestId = adRequestId;
        mAdType = adType;
    }

    public void putExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public Map<String, Object> getExtras() {
        return mExtras;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public String getAdRequestId() {
        return mAdRequestId;
    }

    public AdType getAdType() {
        return mAdType;
    }
}
