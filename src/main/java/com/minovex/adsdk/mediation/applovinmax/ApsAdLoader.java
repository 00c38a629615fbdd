/*
 * Requests Amazon APS bids for banner, interstitial and rewarded slots and hands the outcome to an
 * ApsAdListener. Each load method first checks isApsNotLoad; when APS is uninitialized or the slot
 * id is empty it calls onNotLoad and sends no request, otherwise it builds a DTBAdRequest with one
 * size and forwards onSuccess or onFailure. getApsAdUnitId supplies the slot id from the extras
 * map by ad type. Listener calls are skipped when the listener is null.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Map;

class ApsAdLoader {

    private static final String TAG = "ADSDK_ApplovinMax_Aps";
    /**
     * Keys in the extras map that getApsAdUnitId reads, one per ad type.
     */
    private static final String APS_INTER_KEY = "apsInterId"; // aps interstitial key
    private static final String APS_REWARD_KEY = "apsRewardId"; // aps reward key
    private static final String APS_BANNER_KEY = "apsBannerId"; // aps banner key

    /**
     * Banner results go through BannerAdCallback, which forwards them the same way the inline
     * callbacks of loadInter and loadReward do.
     */
    public static void loadBanner(String adUnitId, ApsAdListener
            apsAdListener) {
        LogUtil.i(TAG, "Banner load start");
        // The log text names an empty id first, so "aps init fail" appears only when the id is
        // present but AdRegistration is not initialized.
        if (isApsNotLoad(adUnitId)) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,"Banner not load, " + (TextUtils.isEmpty(adUnitId) ? "adUnitId is empty" : "aps init fail"));
            }
            if (apsAdListener != null) {
                apsAdListener.onNotLoad();
            }
            // Returning here means no request is made and neither onSuccess nor onFailure will
            // follow; onNotLoad is the only signal.
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "Banner DTBAdRequest start：" + adUnitId);
        }
        final DTBAdRequest adLoader = new DTBAdRequest();
        // Banners request the standard 320x50 slot.
        adLoader.setSizes(new DTBAdSize(320, 50, adUnitId));
        adLoader.loadAd(new BannerAdCallback(apsAdListener));
    }

    public static void loadInter(String adUnitId, final ApsAdListener
            apsAdListener) {
        LogUtil.i(TAG, "Inter load start");
        if (isApsNotLoad(adUnitId)) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,"Inter not load, " + (TextUtils.isEmpty(adUnitId) ? "adUnitId is empty" : "aps init fail"));
            }
            if (apsAdListener != null) {
                apsAdListener.onNotLoad();
            }
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG,"Inter DTBAdRequest start：" + adUnitId);
        }
        final DTBAdRequest adLoader = new DTBAdRequest();
        // Interstitials ask for a 320x480 video slot, the same size loadReward uses.
        DTBAdSize.DTBVideo videoSizes = new DTBAdSize.DTBVideo(320, 480, adUnitId);
        adLoader.setSizes(videoSizes);
        // The anonymous callback captures the final listener and checks it for null on each
        // result.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(final DTBAdResponse response) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG,"Inter DTBAdCallback onSuccess");
                }
                if (null != apsAdListener) {
                    apsAdListener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(final AdError adError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Inter DTBAdCallback onFailure：" + adError.getCode()
                            + " " + adError.getMessage());
                }
                if (null != apsAdListener) {
                    apsAdListener.onFailure(adError);
                }
            }
        });
    }

    public static void loadReward(String adUnitId, final ApsAdListener apsAdListener) {
        LogUtil.i(TAG, "Reward load start");
        if (isApsNotLoad(adUnitId)) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,"Reward not load, " + (TextUtils.isEmpty(adUnitId) ? "adUnitId is empty" : "aps init fail"));
            }
            if (apsAdListener != null) {
                apsAdListener.onNotLoad();
            }
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "Reward DTBAdRequest start：" + adUnitId);
        }
        final DTBAdRequest adLoader = new DTBAdRequest();
        // Rewarded ads use the same 320x480 video size as interstitials.
        DTBAdSize.DTBVideo videoSizes = new DTBAdSize.DTBVideo(320, 480, adUnitId);
        adLoader.setSizes(videoSizes);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(final DTBAdResponse response) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Reward DTBAdCallback onSuccess");
                }
                if (null != apsAdListener) {
                    apsAdListener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(final AdError adError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Reward DTBAdCallback onFailure：" + adError.getCode() + " " + adError
                            .getMessage());
                }
                if (null != apsAdListener) {
                    apsAdListener.onFailure(adError);
                }
            }
        });
    }

    /**
     * Returns the String stored under the type's key, or null when the key is absent, its value is
     * null, or the type is not interstitial, rewarded or banner; e.g. INTERSTITIAL with
     * {"apsInterId": "abc"} gives "abc". A non-String value throws ClassCastException, and extras
     * must not be null.
     */
    public static String getApsAdUnitId(AdType adType, Map<String, Object> extras) {
        if (adType == AdType.INTERSTITIAL) {
            return extras.containsKey(APS_INTER_KEY) ? (String) extras.get(APS_INTER_KEY) : null;
        } else if (adType == AdType.REWARDED) {
            return extras.containsKey(APS_REWARD_KEY) ? (String) extras.get(APS_REWARD_KEY) : null;
        } else if (adType == AdType.BANNER) {
            return extras.containsKey(APS_BANNER_KEY) ? (String) extras.get(APS_BANNER_KEY) : null;
        }
        return null;
    }

    /**
     * True when either condition holds, so a load goes ahead only when APS is initialized and the
     * id is non-empty.
     */
    private static boolean isApsNotLoad(String adUnitId) {
        return !AdRegistration.isInitialized() || TextUtils.isEmpty(adUnitId);
    }

    /**
     * Adds onNotLoad to the APS callback so one listener covers three outcomes: bid received, bid
     * failed, or no request sent.
     */
    interface ApsAdListener extends DTBAdCallback {
        void onNotLoad();
    }
}
