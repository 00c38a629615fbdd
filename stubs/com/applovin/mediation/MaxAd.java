// Stand-in for the AppLovin MAX SDK's loaded ad (com.applovin.mediation.MaxAd).
package com.applovin.mediation;

public class MaxAd {

    private final String mAdUnitId;
    private final String mNetworkName;
    private final double mRevenue;

    public MaxAd(String adUnitId, String networkName, double revenue) {
        mAdUnitId = adUnitId;
        mNetworkName = networkName;
        mRevenue = revenue;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * The network that filled the ad.
     */
    public String getNetworkName() {
        return mNetworkName;
    }

    /**
     * Revenue of one impression in USD.
     */
    public double getRevenue() {
        return mRevenue;
    }
}
