package com.minovex.adsdk.core;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.core.config.parse.AdConfig;
import com.minovex.adsdk.utils.SampleUtils;

import java.util.List;

/**
 * A configured placement with the ad units that survived parsing.
 */
public class PlacementAdUnit {

    public final String mPlacementId;

    private final AdConfig.PlacementConfig mPlacementConfig;

    private final List<AdUnit> mAdUnits;

    public PlacementAdUnit(AdConfig.PlacementConfig placementConfig, List<AdUnit> adUnits) {
        mPlacementId = placementConfig.mPlacementId;
        mPlacementConfig = placementConfig;
        mAdUnits = adUnits;
    }

    public AdType getAdType() {
        return AdType.fromStr(mPlacementConfig.mPlacementType);
    }

    public List<AdUnit> getAdUnits() {
        return mAdUnits;
    }

    public int getAutoLoadSeconds() {
        return mPlacementConfig.mAutoLoadSeconds;
    }

    /**
     * The device's sample number (0 to 9999) picks it when below the placement's sampleSize, so a
     * sampleSize of 2000 sends the sampled events from 20% of devices.
     */
    public boolean isSampleChoose() {
        return SampleUtils.getRandomNumberForSample() < mPlacementConfig.mSampleSize;
    }
}
