/*
 * Process-wide store of the parsed ad configuration and of display settings the app sets per
 * placement. init parses the ad config into platform configs, ad units keyed by unit id and
 * placements keyed by placement id, then hands the UAC part to the LTV manager; the other methods
 * read these entries by id. Banner sizes, splash sizes, splash views and layout ids are set by the
 * app and fall back to a default or null when unset. The single instance is created lazily through
 * the holder class.
 */
package com.minovex.adsdk.core;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.AdConfig;
import com.minovex.adsdk.core.config.parse.AdConfigMulti;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.ltv.LTVManager;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DataRepository {

    private static final String TAG = "ADSDK.DataRepository";

    private String mConfigId;

    private String mABTestTag;

    private long mFirstOpenTime;

    /**
     * Placement id to its parsed ad units. parseConfig is the only writer, and it stores a
     * placement only when at least one of its ad units survived validation.
     */
    private final Map<String, PlacementAdUnit> mPlacementAdUnitMap = new HashMap<>(8);

    // platform -> PlatformConfig
    private final Map<String, AdConfig.PlatformConfig> mPlatformConfigMap = new HashMap<>();

    // adUnitId -> AdUnit
    private final Map<String, AdUnit> mAdUnitMap = new HashMap<>();

    /**
     * Created on the first setBannerSize; until then it is null, and the getter treats that as
     * unset.
     */
    private Map<String, BannerSize> mBannerSizeMap;

    private Map<String, AdSize> mSplashAdSizeMap;

    private final Map<String, JSONObject> mBidderJSONMap = new HashMap<>(8);


    //布局文件
    private final Map<String, Integer> mLayoutResIdMap = new HashMap<>();

    public static DataRepository get() {
        return Holder.singleton;
    }

    private DataRepository() {


    }

    private static class Holder {
        /**
         * Built when get first touches Holder; the JVM runs class initialization once, so every
         * caller shares this instance.
         */
        private static final DataRepository singleton = new DataRepository();
    }

    /**
     * 初始化配置
     */
    public void init(AdConfigMulti adConfig) throws Exception {
        // The config is parsed first, so an exception there skips the LTV migration and task setup
        // and propagates to the caller. Migration runs before initTasks.
        parseConfig(AdConfig.fromString(adConfig.getAdConfig()));
        LTVManager.get().migration();//进行数据迁移
        LTVManager.get().initTasks(AdUac.fromString(adConfig.getAdUac()));
    }

    public PlacementAdUnit getPlacementAdUnit(String id) {
        return mPlacementAdUnitMap.get(id);
    }

    /**
     * placementId 对应的广告配置
     */
    public boolean hasPlacementConfig(String placementId){
        // A null or empty id returns false without touching the map.
        if(TextUtils.isEmpty(placementId))
            return false;
        return mPlacementAdUnitMap.containsKey(placementId);
    }

    /**
     * 获取平台对应的广告配置
     */
    public AdConfig.PlatformConfig getPlatformConfig(String platformStr){
        return mPlatformConfigMap.get(platformStr);
    }

    public AdUnit getAdUnit(String adUnitId) {
        return mAdUnitMap.get(adUnitId);
    }

    public List<String> getAllAdUnitIds(){
        // Returns a copy of the keys, so the caller can change the list without changing the
        // repository.
        return new ArrayList<>(mAdUnitMap.keySet());
    }

    public void setSplashAdSize(String placementId, AdSize adSize) {
        if(mSplashAdSizeMap == null){
            mSplashAdSizeMap = new HashMap<>(2);
        }
        mSplashAdSizeMap.put(placementId,adSize);
    }

    public AdSize getSplashAdSize(String placementId) {
        // A placement with no stored size gets the default size; a null that was explicitly stored
        // is returned as null.
        if(mSplashAdSizeMap != null && mSplashAdSizeMap.containsKey(placementId)){
            return mSplashAdSizeMap.get(placementId);
        }
        return AdSize.getDefaultAdSize();
    }

    public void setBannerSize(String placementId, BannerSize bannerSize) {
        if(mBannerSizeMap == null){
            mBannerSizeMap = new HashMap<>(2);
        }
        mBannerSizeMap.put(placementId,bannerSize);
    }

    public BannerSize getBannerSize(String placementId) {
        if(mBannerSizeMap != null && mBannerSizeMap.containsKey(placementId)){
            return mBannerSizeMap.get(placementId);
        }
        return BannerSize.getDefault();
    }

    private String getLayoutResKey(String placementId,String sceneId){
        // The two ids are joined with no separator, e.g. placement "p1" and scene "s2" give the
        // key "p1s2".
        return placementId + sceneId;
    }

    public int getLayoutResId(String placementId,String sceneId) {
        String key = getLayoutResKey(placementId,sceneId);
        // 0 means no layout was set. Checking containsKey first avoids unboxing a missing Integer.
        if( !mLayoutResIdMap.containsKey(key)){
            return 0;
        }
        return mLayoutResIdMap.get(key);
    }

    public void setLayoutResId(String placementId,String sceneId, int layoutResId) {
        String key = getLayoutResKey(placementId,sceneId);
        mLayoutResIdMap.put(key,layoutResId);
    }

    private Map<String,View> mSplashViewMap;

    public void setSplashView(String placementId, View view){
        if(mSplashViewMap == null){
            mSplashViewMap = new HashMap<>(2);
        }
        mSplashViewMap.put(placementId,view);
    }

    public View getSplashView(String placementId) {
        if(mSplashViewMap != null && mSplashViewMap.containsKey(placementId)){
            return mSplashViewMap.get(placementId);
        }
        return null;
    }

    /**
     * 配置解析为内部对象
     */
    private void parseConfig(AdConfig adConfig) {

        // Throws before anything is stored when there are no placements, so init fails and the
        // later steps do not run.
        if (adConfig.mPlacementConfigs == null || adConfig.mPlacementConfigs.isEmpty()) {
            throw new IllegalArgumentException("placement configs is null or empty");
        }

        mConfigId = adConfig.mConfigId;
        mABTestTag = adConfig.mABTestTag;

        // 获取需要支持到的所有平台
        for (AdConfig.PlatformConfig platformConfig : adConfig.mPlatformConfigs) {
            // Every listed platform is registered and its config kept under the raw platform
            // string; unlike the ad unit loop below, no validity check is made here.
            Platform platform = Platform.fromStr(platformConfig.mPlatform);
            AdapterRepository.get().addSupportPlatform(platform);

            mPlatformConfigMap.put(platformConfig.mPlatform,platformConfig);
        }

        // Adapters are initialized after every platform is registered and before placements are
        // parsed, because the loop below drops ad units whose platform has no load adapter.
        AdapterRepository.get().initAdapters();

        // <adUnitId,AdUnit> 避免重复生成
        for (AdConfig.PlacementConfig placementConfig : adConfig.mPlacementConfigs) {

            // A placement with no ad units is logged and skipped, so it never reaches
            // mPlacementAdUnitMap and hasPlacementConfig returns false for it.
            if (placementConfig.mOptionAdUnitsConfigs == null || placementConfig.mOptionAdUnitsConfigs.isEmpty() ) {

                LogUtil.e(TAG,"placementConfig adItem config is null or empty: " + placementConfig.mPlacementId);
                continue;
            }

            AdType placementType = AdType.fromStr(placementConfig.mPlacementType);

            // An unrecognised placement type skips the whole placement, including all of its ad
            // units.
            if (!placementType.valid()) {
                LogUtil.e(TAG,"unknown ad type: " + placementConfig.mPlacementType);
                continue;
            }

            String placementId = placementConfig.mPlacementId;
            List<AdUnit> adUnits = new ArrayList<>();

            // 优先使用adUnit维度配置的广告类型，如果不存在则使用placement级别的
            for (AdConfig.OptionAdUnitsConfig optionAdUnitsConfig : placementConfig.mOptionAdUnitsConfigs) {
                Platform platform = Platform.fromStr(optionAdUnitsConfig.adUnitPlatform);

                if (!platform.valid()) {
                    LogUtil.e(TAG, "unknown platform: " + optionAdUnitsConfig.adUnitPlatform);
                    continue;
                }

                // Units are also dropped when their platform is valid but has no load adapter
                // registered.
                if (AdapterRepository.get().getLoadAdapter(platform) == null) {
                    Log.e(TAG, "not support platform :" + platform + " please check config");
                    continue;
                }

                String adUnitId = optionAdUnitsConfig.adUnitId;

                // Ad unit ids are global across placements: the first placement to list an id
                // creates the AdUnit and fixes its placementId.
                AdUnit adUnit = mAdUnitMap.get(adUnitId);

                // 只处理第一次出现的adUnit,避免重复生成数据
                if (adUnit == null) {
                    AdType adType = placementType;
                    // The unit's own type wins only when it is non-empty and valid; a placement of
                    // type X whose unit gives a blank or unknown type keeps X.
                    if(!TextUtils.isEmpty(optionAdUnitsConfig.adType) && AdType.fromStr(optionAdUnitsConfig.adType).valid()){
                        adType = AdType.fromStr(optionAdUnitsConfig.adType);
                    }

                    List<RequestAttachNetworkInfo> attachNetWorkConfigs = new ArrayList<>();
                    // Configs are converted and kept in config order, so the first-match lookup in
                    // AdUnit follows that order.
                    for (AdConfig.OptionAttachNetWorkConfig networkConfig : optionAdUnitsConfig.attachNetWorkConfigs) {
                        attachNetWorkConfigs.add(AdConfig.OptionAttachNetWorkConfig.toRequestAttachNetworkInfo(networkConfig));
                    }

                    adUnit = new AdUnit(
                            placementId,
                            adUnitId,
                            optionAdUnitsConfig.ecpm,
                            platform,
                            adType,
                            optionAdUnitsConfig.customGroupName,
                            optionAdUnitsConfig.adUnitPriority,
                            optionAdUnitsConfig.idType,
                            attachNetWorkConfigs
                    );

                    mAdUnitMap.put(adUnitId, adUnit);

                } else {
                    // With logging off, a repeated id is only logged and the existing unit is
                    // reused, placementId included. With logging on it throws, which aborts
                    // parsing of the remaining placements and fails init.
                    LogUtil.e(TAG, "found duplicate adUnit:" + adUnitId);
                    if (MinovexAd.isShowLog()) {
                        throw new RuntimeException("duplicate adUnit:" + adUnitId);
                    }
                }

                // AdUnit does not override equals, so this compares references; it stops one
                // placement from holding the same unit twice.
                if (!adUnits.contains(adUnit)) {
                    adUnits.add(adUnit);
                }
            }

            // A placement whose units were all skipped is dropped rather than stored with an empty
            // list.
            if (adUnits.isEmpty()) {
                LogUtil.e(TAG,"adUnits is empty: " + placementId);
                continue;
            }

            PlacementAdUnit placementAdUnit = new PlacementAdUnit(
                    placementConfig,
                    adUnits
            );

            if(LogUtil.isShowLog()){
                LogUtil.i(TAG,"parseConfig placementId :" + placementId + "  adUnits :" + adUnits.size());
            }
            // A later placement with the same id replaces the earlier entry.
            mPlacementAdUnitMap.put(placementId, placementAdUnit);
        }
    }

    public Set<String> getAllPlacementIds() {
        // Returns the map's live key set, not a copy, unlike getAllAdUnitIds.
        return mPlacementAdUnitMap.keySet();
    }

    public String getAttachPlatformAppId(Platform platform) {
        // Returns the app id from the first unit found that has an attach config for the platform.
        // HashMap iteration order decides which unit that is when several qualify, and an empty
        // string is returned when none does.
        for (String adUnitId: mAdUnitMap.keySet()) {
            AdUnit adUnit = mAdUnitMap.get(adUnitId);
            RequestAttachNetworkInfo info = adUnit.getRequestAttachNetWorkInfo(platform);

            if (info != null) {
                return info.getAppId();
            }
        }
        return "";
    }

    public String getConfigId() {
        return mConfigId;
    }

    public String getABTestTag() {
        return mABTestTag;
    }

    public void setFirstOpenTime(long firstOpenTime) {
        mFirstOpenTime = firstOpenTime;
    }

    public long getFirstOpenTime() {
        return mFirstOpenTime;
    }

    public int getLivingDays(){
        // Negative install-day results are clamped to 0. The first open time stays 0 until
        // setFirstOpenTime is called.
        return Math.max(0,DateUtils.calculateInstallDay(getFirstOpenTime()));
    }
}
