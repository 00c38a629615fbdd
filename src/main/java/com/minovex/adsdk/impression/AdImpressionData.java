/*
 * Carries details of one ad impression, built from a stored ad unit and the revenue Bundle the
 * impression reports. generate looks the unit up by id, copies its placement, platform and type,
 * fetches the placement's position, and reads the value and secondary network data from the
 * Bundle. The getters then turn missing fields into empty strings or UNKNOWN enum values, so
 * callers and toString never see null.
 */
package com.minovex.adsdk.impression;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.StatsIdStore;

public class AdImpressionData {

    private String mPlacementId;
    private String mPosition;
    private Platform mPlatform;
    private String mAdUnitId;
    private AdType mAdType;
    private double mEcpm;
    private String mSecondaryNetwork;
    private String mSecondaryAdUnitId;

    private static final String sDefaultString = "";

    public AdImpressionData() {
    }

    public String getPlacementId() {
        return getNotNullString(mPlacementId);
    }

    public String getPosition() {
        return getNotNullString(mPosition);
    }

    public Platform getPlatform() {
        return mPlatform == null ? Platform.UNKNOWN : mPlatform;
    }

    public String getAdUnitId() {
        return getNotNullString(mAdUnitId);
    }

    public AdType getAdType() {
        return mAdType == null ? AdType.UNKNOWN : mAdType;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public String getSecondaryNetwork() {
        return getNotNullString(mSecondaryNetwork);
    }

    public String getSecondaryAdUnitId() {
        return getNotNullString(mSecondaryAdUnitId);
    }

    /**
     * Null and empty both map to the shared empty string, so a getter never returns null.
     */
    String getNotNullString(String str){
        return TextUtils.isEmpty(str)?sDefaultString:str;
    }

    /**
     * With an unknown unit id or a null Bundle the object is still returned, but every field stays
     * unset: strings read as empty, enums as UNKNOWN and eCPM as 0.
     */
    static AdImpressionData generate(String adUnitId, Bundle data){
        AdImpressionData adImpressionData = new AdImpressionData();

        AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
        if (adUnit != null && data != null) {
            adImpressionData.mPlacementId = adUnit.getPlacementId();
            adImpressionData.mPosition = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            adImpressionData.mPlatform = adUnit.getPlatform();
            adImpressionData.mAdUnitId = adUnitId;
            adImpressionData.mAdType = adUnit.getAdType();

            // Turns the per-impression value into a per-thousand figure, for example 0.0025 times
            // 1000 gives 2.5; a missing key gives 0.
            adImpressionData.mEcpm = data.getDouble("ad_value",0) * 1000;
            adImpressionData.mSecondaryNetwork = data.getString("secondary_network","");
            adImpressionData.mSecondaryAdUnitId = data.getString("secondary_ad_unit_id","");
        }
        return adImpressionData;
    }


    @Override
    public String toString() {
        return "AdImpressionData{" +
                "placementId='" + getPlacementId() + '\'' +
                ", position='" + getPosition() + '\'' +
                ", platform=" + getPlatform() +
                ", adUnitId='" + getAdUnitId() + '\'' +
                ", adType=" + getAdType() +
                ", ecpm=" + getEcpm() +
                ", secondaryNetwork='" + getSecondaryNetwork() + '\'' +
                ", secondaryAdUnitId='" + getSecondaryAdUnitId() + '\'' +
                '}';
    }
}
