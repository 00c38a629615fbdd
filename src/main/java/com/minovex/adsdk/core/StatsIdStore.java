package com.minovex.adsdk.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Ids that tie the ad events together: one session id per process, a request id per load of an ad
 * unit, the position and show id the game gave per placement, and when each unit was shown.
 */
public class StatsIdStore {

    private final String mSid = UUID.randomUUID().toString();

    // adUnitId -> request id of its latest load
    private final Map<String, String> mRequestIdMap = new HashMap<>();

    // placementId -> position (the game's source)
    private final Map<String, String> mPositionMap = new HashMap<>();

    // placementId + position -> show id
    private final Map<String, String> mShowIdMap = new HashMap<>();

    // adUnitId -> time it was shown
    private final Map<String, Long> mShowTimestampMap = new HashMap<>();

    public static StatsIdStore get() {
        return Holder.singleton;
    }

    private StatsIdStore() {
    }

    private static class Holder {
        private static final StatsIdStore singleton = new StatsIdStore();
    }

    public String getSid() {
        return mSid;
    }

    /**
     * A new request id for the next load of the unit.
     */
    public synchronized void updateRequestId(String adUnitId) {
        mRequestIdMap.put(adUnitId, UUID.randomUUID().toString());
    }

    public synchronized String getRequestId(String adUnitId) {
        String requestId = mRequestIdMap.get(adUnitId);
        return requestId == null ? "" : requestId;
    }

    public synchronized void updatePosition(String placementId, String position) {
        mPositionMap.put(placementId, position);
    }

    public synchronized void updatePositionAndShowId(String placementId, String position, String showId) {
        mPositionMap.put(placementId, position);
        mShowIdMap.put(placementId + "_" + position, showId);
    }

    public synchronized String getPosition(String placementId) {
        String position = mPositionMap.get(placementId);
        return position == null ? "" : position;
    }

    public synchronized String getShowId(String placementId, String position) {
        String showId = mShowIdMap.get(placementId + "_" + position);
        return showId == null ? "" : showId;
    }

    public synchronized void updateShowTimestamp(String adUnitId) {
        mShowTimestampMap.put(adUnitId, System.currentTimeMillis());
    }

    /**
     * -1 when the unit has not been shown.
     */
    public synchronized long getShowTimestamp(String adUnitId) {
        Long timestamp = mShowTimestampMap.get(adUnitId);
        return timestamp == null ? -1 : timestamp;
    }
}
