package com.minovex.adsdk;

import com.minovex.adsdk.core.AdUnit;

/**
 * What the game learns of a shown ad unit. Empty (placement and unit "", platform "", ecpm 0) when
 * nothing was shown.
 */
public class AdUnitInfo {

    private String mPlacementId = "";
    private String mAdUnitId = "";
    private String mPlatform = "";
    private double mEcpm;

    public static AdUnitInfo generate(AdUnit adUnit) {
        AdUnitInfo info = new AdUnitInfo();
        if (adUnit != null) {
            info.mPlacementId = adUnit.getPlacementId();
            info.mAdUnitId = adUnit.getAdUnitId();
            info.mPlatform = adUnit.getPlatform().getName();
            info.mEcpm = adUnit.getEcpm();
        }
        return info;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public double getEcpm() {
        return mEcpm;
    }
}
