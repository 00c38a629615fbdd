/*
 * Holds the values the ad SDK starts with, in three groups. Configuration fields have setters.
 * Device and package facts are read once in the constructor and are final. Attribution fields
 * start as "unknown" and are replaced through their setters. The advertising id is not stored: it
 * is fetched again on every call.
 */
package com.minovex.adsdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.utils.PackageUtils;

/**
 * What the ad SDK starts with. The settings come from the manifest's meta-data (the bootstrap sets
 * them); the device values are read when it is made. The attribution values (media source,
 * campaign, AF status) are "unknown" until updateAdConfig gives them.
 */
public class InitParameter {

    /**
     * Kept so getAdvertisingId can pass it to AdGaid later; the constructor itself uses its
     * parameter.
     */
    private final Application mContext;

    /**
     * Has no default and stays null until its setter is called; the same holds for the base URL.
     */
    private String mProductionId;
    private String mBaseUrl;
    /**
     * Starts empty, unlike the production id and base URL, so callers can append to the path
     * without a null check.
     */
    private String mLocalDomainConfigPath = "";
    private String mLocalUacPath = "";
    private boolean isForceLocal;
    private boolean isShowLog;

    private final String mPlatformVersion;
    private final String mPackageName;
    private final String mVersionName;
    private final String mCountry;
    /**
     * Always empty: it is final, set only here and has no setter.
     */
    private final String mGroupId = "";
    private final long mInstallTime;
    private final String mDevice;
    private final double mRam;
    private final int mOsVersion;

    /**
     * These defaults hold until a setter runs; a value passed to a setter, null included, is
     * stored as given.
     */
    private String mMediaSource = "unknown";
    private String mCampaignId = "unknown";
    private String mAfStatus = "unknown";

    public InitParameter(Application context) {
        mContext = context;
        mPlatformVersion = Build.VERSION.RELEASE;
        mPackageName = PackageUtils.getAppPackageName(context);
        String versionName = PackageUtils.getAppVersionName(context);
        // A null version name becomes "", so getVersionName never returns null.
        mVersionName = versionName == null ? "" : versionName;
        mCountry = PackageUtils.getSimCountry(context);
        // Stays 0 if the package lookup throws for any reason; the error is only printed and
        // construction goes on.
        long installTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(mPackageName, 0);
            // firstInstallTime is in milliseconds since the epoch.
            installTime = packageInfo.firstInstallTime;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mInstallTime = installTime;
        mDevice = PackageUtils.getDevice(context);
        mRam = PackageUtils.getDeviceRAM(context);
        mOsVersion = PackageUtils.getDeviceOS();
    }

    public Application getContext() {
        return mContext;
    }

    public String getProductionId() {
        return mProductionId;
    }

    public void setProductionId(String productionId) {
        mProductionId = productionId;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * The assets folder of domain_config.json and the ad config files, ending in "/".
     */
    public String getLocalDomainConfigPath() {
        return mLocalDomainConfigPath;
    }

    public void setLocalDomainConfigPath(String localDomainConfigPath) {
        mLocalDomainConfigPath = localDomainConfigPath;
    }

    public String getLocalUacPath() {
        return mLocalUacPath;
    }

    public void setLocalUacPath(String localUacPath) {
        mLocalUacPath = localUacPath;
    }

    public boolean isForceLocal() {
        return isForceLocal;
    }

    public void setForceLocal(boolean forceLocal) {
        isForceLocal = forceLocal;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    public String getPlatformVersion() {
        return mPlatformVersion;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public long getInstallTime() {
        return mInstallTime;
    }

    public String getDevice() {
        return mDevice;
    }

    /**
     * Read when asked: off the main thread the first time, it waits for the id.
     */
    public String getAdvertisingId() {
        // On the main thread, before any background read has finished, AdGaid returns "" here.
        return AdGaid.getInstance().getGaid(mContext);
    }

    public double getRam() {
        return mRam;
    }

    public int getOsVersion() {
        return mOsVersion;
    }

    public String getMediaSource() {
        return mMediaSource;
    }

    public void setMediaSource(String mediaSource) {
        mMediaSource = mediaSource;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    public void setCampaignId(String campaignId) {
        mCampaignId = campaignId;
    }

    public String getAfStatus() {
        return mAfStatus;
    }

    public void setAfStatus(String afStatus) {
        mAfStatus = afStatus;
    }
}
