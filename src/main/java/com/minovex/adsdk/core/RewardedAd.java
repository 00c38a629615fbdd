package com.minovex.adsdk.core;

import com.minovex.adsdk.ad.strategy.MAXStrategyFactory;
import com.minovex.adsdk.common.IADListener;

/**
 * 描述：激励视频广告
 */
public class RewardedAd {

    private LoadApi mRewardLoadApi;

    /**
     * The load api comes from the MAX strategy factory for this placement. Every method below does
     * nothing, or returns null, while it is null.
     */
    public RewardedAd(String placementId) {
        this.mRewardLoadApi = new MAXStrategyFactory().createRewardLoadApi(placementId);
    }

    public AdUnit show() {
        if (mRewardLoadApi != null) {
            return mRewardLoadApi.show();
        }
        return null;
    }

    public void load() {
        if (mRewardLoadApi != null) {
            mRewardLoadApi.load();
        }
    }

    public AdUnit isReady() {
        if (mRewardLoadApi != null) {
            return mRewardLoadApi.isReady(true);
        }
        return null;
    }

    /**
     * Same check as isReady, but with the flag false instead of true.
     */
    public AdUnit isValid() {
        if (mRewardLoadApi != null) {
            return mRewardLoadApi.isReady(false);
        }
        return null;
    }

    public void setAdListener(IADListener adListener) {
        if (mRewardLoadApi != null) {
            mRewardLoadApi.setAdListener(adListener);
        }
    }
}
