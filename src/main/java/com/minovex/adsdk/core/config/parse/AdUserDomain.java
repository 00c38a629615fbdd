/*
 * Reads one user-domain entry from JSON: a domain name, a minimum app version, device and audience
 * filter lists, and the name of the asset config file used for ads. fromJson is the only way to
 * build an instance, since the constructor is private, and the class has no setters. Only
 * configFileName is required; every other key falls back to an empty string, zero or an empty
 * list.
 */
package com.minovex.adsdk.core.config.parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUserDomain {

    private String domainName;      // Domain 名称
    private String minVersion;      // APP 最小版本
    private int minVersionNumber;   // APP 最小版本号
    private List<String> countries;        // 国家过滤规则
    private List<String> mediaSources;     // 渠道过滤规则
    private List<String> campaignIds;      // campaignId 过滤规则
    private List<String> livingDays;       // 生存天数
    private List<String> osVersions;       // 系统版本
    private List<String> rams;             // 设备的 RAM 内存

    private String deviceCategory; // 设备类别
    private String hasAdIdentify;  // 是否支持广告标识
    private String assetConfigFileName; // 用于 Ads 的配置文件名

    private AdUserDomain() {
    }

    public static AdUserDomain fromJson(JSONObject jsonObj) throws JSONException {
        AdUserDomain domain = new AdUserDomain();
        domain.minVersion = jsonObj.optString("minVersion");
        domain.domainName = jsonObj.optString("domainName");
        domain.deviceCategory = jsonObj.optString("deviceCategory");
        domain.hasAdIdentify = jsonObj.optString("hasAdIdentify");
        domain.minVersionNumber = jsonObj.optInt("minVersionNumber");
        // The RAM list is read from the JSON key osRams.
        domain.rams = parseJSONArrayToStrList(jsonObj.optJSONArray("osRams"));
        // getString throws JSONException when configFileName is absent, which aborts the whole
        // entry.
        domain.assetConfigFileName = jsonObj.getString("configFileName");
        domain.mediaSources = parseJSONArrayToStrList(jsonObj.optJSONArray("mediaSources"));
        domain.livingDays = parseJSONArrayToStrList(jsonObj.optJSONArray("livingDays"));
        domain.osVersions = parseJSONArrayToStrList(jsonObj.optJSONArray("osVersions"));
        domain.countries = parseJSONArrayToStrList(jsonObj.optJSONArray("countries"));
        domain.campaignIds = parseJSONArrayToStrList(jsonObj.optJSONArray("campaignIds"));
        return domain;
    }

    /**
     * Copies each array element as a string, in order. A missing or empty array gives an empty
     * list, so the list getters never return null.
     */
    private static List<String> parseJSONArrayToStrList(JSONArray jsonArray) throws JSONException {
        List<String> strings = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return strings;
        }
        for (int j = 0; j < jsonArray.length(); j++) {
            String string = jsonArray.getString(j);
            strings.add(string);
        }
        return strings;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public int getMinVersionNumber() {
        return minVersionNumber;
    }

    public List<String> getCountries() {
        return countries;
    }

    public List<String> getMediaSources() {
        return mediaSources;
    }

    public List<String> getCampaignIds() {
        return campaignIds;
    }

    public List<String> getLivingDays() {
        return livingDays;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public String getHasAdIdentify() {
        return hasAdIdentify;
    }

    public String getAssetConfigFileName() {
        return assetConfigFileName;
    }

    public List<String> getOsVersions() {
        return osVersions;
    }

    public List<String> getRams() {
        return rams;
    }
}
