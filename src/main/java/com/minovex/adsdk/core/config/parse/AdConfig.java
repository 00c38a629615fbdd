/*
 * Parses a JSON ad configuration string into an AdConfig. The result holds a list of placements,
 * each with its ad units and their optional attached networks, plus a list of per-network app
 * credentials. fromString drives the whole parse and hands each array element to the matching
 * nested fromJson, so one bad entry anywhere aborts the whole result. Two kinds of failure escape:
 * JSONException for malformed text, a missing required key or a wrong value type, and
 * IllegalArgumentException from the CheckAdConfig helpers for empty or non-positive values.
 */
package com.minovex.adsdk.core.config.parse;

import android.text.TextUtils;

import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    // 广告配置ID
    public String mConfigId;
    // 广告的AB测试标签
    public String mABTestTag;
    
    /**
     * Root-level JSON key names; each nested class keeps its own private key constants.
     */
    public final static String CONFIG_ID = "configId";
    public final static String CONFIG_ABTEST_TAG = "adAbTestTag";
    public final static String CONFIG_PLACEMENTS = "placements";
    public final static String CONFIG_NETWORK_CONFIG = "networkConfig";
    
    /**
     * Filled by fromString in the order the JSON arrays list them. Neither list is null after a
     * successful parse, but either may be empty because only the arrays' presence is required
     * here.
     */
    public List<PlacementConfig> mPlacementConfigs;
    public List<PlatformConfig> mPlatformConfigs;
    
    /**
     * Throws IllegalArgumentException for a null or empty string before any parsing, so callers
     * must handle both that and JSONException.
     */
    public static AdConfig fromString(String configs) throws JSONException {
        if (TextUtils.isEmpty(configs)) {
            throw new IllegalArgumentException("ad config is empty!!!");
        }
        
        AdConfig adConfig = new AdConfig();
        JSONObject rootObject = new JSONObject(configs);
        
        // optString keeps a missing id from throwing here, but checkString below rejects the empty
        // default, so configId is effectively required while the AB tag may stay empty.
        adConfig.mConfigId = rootObject.optString(CONFIG_ID, "");
        adConfig.mABTestTag = rootObject.optString(CONFIG_ABTEST_TAG, "");
    
        CheckAdConfig.checkString(CONFIG_ID, adConfig.mConfigId);
        
        // 多广告位
        adConfig.mPlacementConfigs = new ArrayList<>();
        // getJSONArray throws JSONException when placements is missing or is not an array; an
        // empty array is accepted and yields an empty list.
        JSONArray placements = rootObject.getJSONArray(CONFIG_PLACEMENTS);
        for (int i = 0; i < placements.length(); i++) {
            JSONObject jsonObject = placements.getJSONObject(i);
            PlacementConfig config = PlacementConfig.fromJson(jsonObject);
            adConfig.mPlacementConfigs.add(config);
        }
        
        // networkConfig
        adConfig.mPlatformConfigs = new ArrayList<>();
        // Required like "placements": a missing key throws JSONException. Each entry goes through
        // PlatformConfig.fromJson, which throws JSONException when requestNetwork is missing.
        JSONArray networkConfigs = rootObject.getJSONArray(CONFIG_NETWORK_CONFIG);
        for (int i = 0; i < networkConfigs.length(); i++) {
            JSONObject jsonObject = networkConfigs.getJSONObject(i);
            PlatformConfig platformConfig = PlatformConfig.fromJson(jsonObject);
            adConfig.mPlatformConfigs.add(platformConfig);
        }
        
        return adConfig;
    }
    
    /**
     * One ad placement: its name, its type, its timing values and the ad units that can fill it.
     */
    public static class PlacementConfig {
        // 广告位ID
        public String mPlacementId;
        // 广告位类型
        public String mPlacementType;
        // banner刷新时间
        public int mBannerRefreshSeconds;
        // 自动重新拉取广告时间
        public int mAutoLoadSeconds;
        public int mSampleSize;
        
        private final static String CONFIG_PLACEMENT_TYPE = "placementType";
        private final static String CONFIG_PLACEMENT_NAME = "placementName";
        private final static String CONFIG_BANNER_REFRESH_SECONDS = "bannerRefreshSeconds";
        private final static String CONFIG_AUTO_LOAD_SECONDS = "autoLoadSeconds";
        private final static String CONFIG_SAMPLE_SIZE = "sampleSize";
        private final static String CONFIG_OPTIONAL_UNITS = "optionAdUnits";
        
        // 多ad unit
        public List<OptionAdUnitsConfig> mOptionAdUnitsConfigs;
        
        /**
         * placementType and placementName must exist and be non-empty. bannerRefreshSeconds,
         * autoLoadSeconds and sampleSize default to 30, 60 and 2000 when absent, so an entry
         * giving only bannerRefreshSeconds 15 yields 15, 60 and 2000.
         */
        public static PlacementConfig fromJson(JSONObject jsonObject) throws JSONException {
            PlacementConfig config = new PlacementConfig();
            config.mPlacementType = jsonObject.getString(CONFIG_PLACEMENT_TYPE);
            config.mPlacementId = jsonObject.getString(CONFIG_PLACEMENT_NAME);
            config.mBannerRefreshSeconds = jsonObject.optInt(CONFIG_BANNER_REFRESH_SECONDS, 30);
            config.mAutoLoadSeconds = jsonObject.optInt(CONFIG_AUTO_LOAD_SECONDS, 60);
            config.mSampleSize = jsonObject.optInt(CONFIG_SAMPLE_SIZE, 2000);
            
            CheckAdConfig.checkString(CONFIG_PLACEMENT_TYPE, config.mPlacementType);
            CheckAdConfig.checkString(CONFIG_PLACEMENT_NAME, config.mPlacementId);
            
            config.mOptionAdUnitsConfigs = new ArrayList<>();
            // optionAdUnits is required as an array but may be empty, and each element must be a
            // JSON object or getJSONObject throws.
            JSONArray adUnitArray = jsonObject.getJSONArray(CONFIG_OPTIONAL_UNITS);
            for (int i = 0; i < adUnitArray.length(); i++) {
                JSONObject adUnit = adUnitArray.getJSONObject(i);
                OptionAdUnitsConfig adUnitsConfig = OptionAdUnitsConfig.fromJson(adUnit);
                config.mOptionAdUnitsConfigs.add(adUnitsConfig);
            }
            return config;
        }
        
    }
    
    /**
     * One ad unit of a placement, with its network, priority, price and optional attached
     * networks.
     */
    public static class OptionAdUnitsConfig {
        private final static String CONFIG_ADUNIT_ID = "adUnitId";
        private final static String CONFIG_PLATFORM = "requestNetwork";
        private final static String CONFIG_AD_TYPE = "adType";
        private final static String CONFIG_ADUNIT_PRIORITY = "priority";
        private final static String CONFIG_ADUNIT_ECPM = "price";
        private final static String CONFIG_ATTACH_NETWORK = "attachNetwork";
        
        private final static String CONFIG_GROUP_NAME = "groupName";
        private final static String CONFIG_IDTYPE = "idType";
        
        // ad unit platform
        public String adUnitPlatform;
        
        // ad unit id
        public String adUnitId;
        // 控制ad unit请求优先级
        public int adUnitPriority;
        public String idType;
        public String adType = "";
        public double ecpm;
        public String customGroupName = "";
        
        public List<OptionAttachNetWorkConfig> attachNetWorkConfigs;
        
        public static OptionAdUnitsConfig fromJson(JSONObject object) throws JSONException {
            OptionAdUnitsConfig config = new OptionAdUnitsConfig();
            // The id is trimmed before the check, so an id made only of spaces is rejected;
            // requestNetwork is not trimmed.
            config.adUnitId = object.getString(CONFIG_ADUNIT_ID).trim();
            config.adUnitPlatform = object.getString(CONFIG_PLATFORM);
            CheckAdConfig.checkString(CONFIG_ADUNIT_ID, config.adUnitId);
            CheckAdConfig.checkString(CONFIG_PLATFORM, config.adUnitPlatform);
    
            // Although read with defaults, priority, price, groupName, adType and idType are all
            // effectively required. The defaults 0, 0.0 and the empty string are exactly what
            // checkInt, checkDouble and checkString reject, so a missing price becomes 0.0 and
            // throws IllegalArgumentException.
            config.adUnitPriority = object.optInt(CONFIG_ADUNIT_PRIORITY, 0);
            CheckAdConfig.checkInt(CONFIG_ADUNIT_PRIORITY, config.adUnitPriority);
            config.ecpm = object.optDouble(CONFIG_ADUNIT_ECPM, 0D);
            CheckAdConfig.checkDouble(CONFIG_ADUNIT_ECPM, config.ecpm);
            config.customGroupName = object.optString(CONFIG_GROUP_NAME, "");
            CheckAdConfig.checkString(CONFIG_GROUP_NAME, config.customGroupName);
            config.adType = object.optString(CONFIG_AD_TYPE, "");
            CheckAdConfig.checkString(CONFIG_AD_TYPE, config.adType);
            config.idType = object.optString(CONFIG_IDTYPE, "");
            CheckAdConfig.checkString(CONFIG_IDTYPE, config.idType);
            JSONArray attachNetwork = object.optJSONArray(CONFIG_ATTACH_NETWORK);
    
            config.attachNetWorkConfigs = new ArrayList<>();
            // attachNetwork is optional; without it the unit keeps an empty, non-null list.
            if (null == attachNetwork) {
                return config;
            }
            for (int i = 0; i < attachNetwork.length(); i++) {
                JSONObject attach = attachNetwork.getJSONObject(i);
                OptionAttachNetWorkConfig attachNetWorkConfig = OptionAttachNetWorkConfig.fromJson(attach);
                config.attachNetWorkConfigs.add(attachNetWorkConfig);
            }
            return config;
            
        }
    
    }
    
    /**
     * One extra network attached to an ad unit, with its own app id and ad unit id.
     */
    public static class OptionAttachNetWorkConfig {
        private final static String CONFIG_PLATFORM = "networkName";
        private final static String CONFIG_APPID = "appId";
        private final static String CONFIG_ADUNITID = "adUnitId";
    
        public String platform;
        public String appId;
        public String adUnitId;

        /**
         * 把 JSON ：OptionAttachNetWorkConfig 转成 请求需要的参数 RequestAttachNetworkInfo
         *
         * @param config OptionAttachNetWorkConfig
         * @return RequestAttachNetworkInfo
         */
        public static RequestAttachNetworkInfo toRequestAttachNetworkInfo(OptionAttachNetWorkConfig config) {
            // Maps the stored network name through Platform.fromStr and packs it with the app id
            // and ad unit id into the request-side info object.
            Platform platform = Platform.fromStr(config.platform);
            return new RequestAttachNetworkInfo(config.appId, platform, config.adUnitId);
        }

        /**
         * No key is required and nothing is validated: a missing value becomes an empty string,
         * and only adUnitId is trimmed.
         */
        public static OptionAttachNetWorkConfig fromJson(JSONObject object) throws JSONException {
            OptionAttachNetWorkConfig config = new OptionAttachNetWorkConfig();
            config.platform = object.optString(CONFIG_PLATFORM);
            config.appId = object.optString(CONFIG_APPID);
            config.adUnitId = object.optString(CONFIG_ADUNITID).trim();

            return config;
        }
    }

    /**
     * Per-network app credentials taken from the networkConfig array.
     */
    public static class PlatformConfig {
        private final static String CONFIG_PLATFORM = "requestNetwork";
        private final static String CONFIG_APPID = "appId";
        private final static String CONFIG_APPKEY = "appKey";
        private final static String CONFIG_APPSIGN = "appSign";
        private final static String CONFIG_USERID = "userId";
    
        // 平台名
        public String mPlatform;
        // 该平台在各自渠道平台上注册生成的ID
        public String mAppId;
        // 该平台在各自渠道平台上注册生成的KEY
        public String mAppKey;
        // 该平台在各自渠道平台上注册生成的标签
        public String mAppSign;
        // 该平台在各自渠道平台上注册生成的用户标签
        public String mUserID;
    
        
        /**
         * Only requestNetwork is required and throws JSONException if absent; the credential
         * fields default to empty strings and are not checked for content.
         */
        public static PlatformConfig fromJson(JSONObject jsonObject) throws JSONException {
            PlatformConfig platformConfig = new PlatformConfig();
            platformConfig.mPlatform = jsonObject.getString(CONFIG_PLATFORM);
            platformConfig.mAppId = jsonObject.optString(CONFIG_APPID, "");
            platformConfig.mAppKey = jsonObject.optString(CONFIG_APPKEY, "");
            platformConfig.mAppSign = jsonObject.optString(CONFIG_APPSIGN, "");
            platformConfig.mUserID = jsonObject.optString(CONFIG_USERID, "");
            
            return platformConfig;
        }
        
        /**
         * Builds the credential map with its own key spellings, appID and userID, which differ
         * from the JSON keys, and leaves out the platform name.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(4);
            map.put("appID", mAppId);
            map.put("appKey", mAppKey);
            map.put("appSign", mAppSign);
            map.put("userID", mUserID);
            return map;
        }
    }
    
}
