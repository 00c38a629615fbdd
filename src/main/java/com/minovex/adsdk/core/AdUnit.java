/*
 * Holds one configured ad unit: its placement, platform, type, group, priority, price values and
 * the attach network configs sent along with its requests. The constructor sets every field except
 * the current high price, and afterwards only ecpm and the current high price can change, through
 * their setters. When a request is built, the attach configs are searched by platform.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;

import java.util.List;

public class AdUnit {


    /**
     * 广告对应的位置id
     */
    private String mPlacementId;
    /**
     * 广告id
     */
    private String mAdUnitId;
    /**
     * 广告平台
     */
    private Platform mPlatform;
    /**
     * 默认广告类型
     */
    private AdType mAdType;
    /**
     * 广告id类型
     */
    private String mIdType;
    /**
     * 广告组
     */
    private String mGroupName;
    /**
     * 广告优先级
     */
    private int mPriority;

    /**
     * 返回广告的展示ecpm
     */
    private double mEcpm;

    /**
     * 当前最高的cpm
     */
    private double mCurrentHighPrice;

    // 相关联的广告网络配置
    private List<RequestAttachNetworkInfo> attachNetWorkConfigs;

    /**
     * The argument order differs from the field order: ecpm comes third, and the id type comes
     * after priority.
     */
    public AdUnit(String mPlacementId, String mAdUnitId, double mEcpm, Platform mPlatform, AdType mAdType, String mGroupName, int mPriority, String mIdType, List<RequestAttachNetworkInfo> attachNetWorkConfigs) {
        this.mPlacementId = mPlacementId;
        this.mAdUnitId = mAdUnitId;
        this.mPlatform = mPlatform;
        this.mAdType = mAdType;
        this.mGroupName = mGroupName;
        this.mPriority = mPriority;
        this.mEcpm = mEcpm;
        this.mIdType = mIdType;
        this.attachNetWorkConfigs = attachNetWorkConfigs;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public int getPriority() {
        return mPriority;
    }

    public Platform getPlatform() {
        return mPlatform;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public void setEcpm(double mEcpm) {
        this.mEcpm = mEcpm;
    }

    /**
     * Stays 0.0 until setCurrentHighPrice is called, because the constructor never sets it.
     */
    public double getCurrentHighPrice() {
        return mCurrentHighPrice;
    }

    public void setCurrentHighPrice(double mCurrentHighPrice) {
        this.mCurrentHighPrice = mCurrentHighPrice;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getIdType(){
        return mIdType;
    }

    public RequestAttachNetworkInfo getRequestAttachNetWorkInfo(Platform platform) {
        // Returns the first config whose platform matches by reference, or null when none matches.
        // If two configs share a platform, the later one is never returned.
        for (RequestAttachNetworkInfo networkInfo : attachNetWorkConfigs) {
            if (platform == networkInfo.getPlatform()) {
                return networkInfo;
            }
        }
        return null;
    }
}
