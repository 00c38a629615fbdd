/*
 * Validation helpers that throw on the first bad value found in a raw ad, price or UAC JSON
 * config. checkConfig, checkPrice and checkUac walk their JSON and call the four primitive checks.
 * Those checks throw IllegalArgumentException for an empty string, a non-positive number or an
 * empty array, while a missing key or a wrong type surfaces as JSONException from the org.json
 * getters. Nothing is returned and no state is kept, so a call that returns normally means only
 * that no exception was thrown.
 */
package com.minovex.adsdk.core.config.parse;

import android.text.TextUtils;

import com.minovex.adsdk.common.Platform;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAdConfig {
    // 初始化错误码
    public static final int SDK_INIT_ERROR_CHECK_CONFIG = 0;
    public static final int SDK_INIT_ERROR_PARSE_CONFIG = 1;
    
    /**
     * Stricter than AdConfig.fromString: every listed key must be present, and placements, each
     * optionAdUnits and networkConfig must all be non-empty. Each networkConfig entry also needs a
     * non-empty appId.
     */
    public static void checkConfig(JSONObject config) throws JSONException {
        checkString("configId", config.getString("configId"));

        JSONArray placements = config.getJSONArray("placements");
        checkArray("placements", placements);
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.getJSONObject(i);
            checkString("placementName", placement.getString("placementName"));
            checkString("placementType", placement.getString("placementType"));
            JSONArray adUnits = placement.getJSONArray("optionAdUnits");
            // When this ad unit array is empty, the error is labelled with the placement name
            // rather than a fixed key.
            checkArray(placement.getString("placementName"), adUnits);
            for (int j = 0; j < adUnits.length(); j++) {
                JSONObject adUnit = adUnits.getJSONObject(j);
                checkString("adUnitId", adUnit.getString("adUnitId"));
                checkString("requestNetwork", adUnit.getString("requestNetwork"));
                // 只允许 max 的 adUnit
                if (!TextUtils.equals(adUnit.getString("requestNetwork"), Platform.APPLOVINMAX.getName())) {
                    throw new IllegalArgumentException("placementName\uff1a" + placement.getString("placementName")
                            + ", adUnitId\uff1a" + adUnit.getString("adUnitId") + " is not max adUnit");
                }
                checkString("adType", adUnit.getString("adType"));
                checkString("groupName", adUnit.getString("groupName"));
                checkInt("priority", adUnit.getInt("priority"));
                checkString("idType", adUnit.getString("idType"));
                checkDouble("price", adUnit.getDouble("price"));
            }
        }

        JSONArray networkConfigs = config.getJSONArray("networkConfig");
        checkArray("networkConfig", networkConfigs);
        for (int i = 0; i < networkConfigs.length(); i++) {
            JSONObject networkConfig = networkConfigs.getJSONObject(i);
            checkString("requestNetwork", networkConfig.getString("requestNetwork"));
            checkString("appId", networkConfig.getString("appId"));
        }
    }

    /**
     * The price array must not be empty, and each entry needs a non-empty adUnitId, a non-empty
     * requestNetwork and a positive ecpm.
     */
    public static void checkPrice(JSONArray priceConfig) throws JSONException {
        checkArray("price", priceConfig);
        for (int i = 0; i < priceConfig.length(); i++) {
            JSONObject jsonObject = priceConfig.getJSONObject(i);
            checkString("adUnitId", jsonObject.getString("adUnitId"));
            checkString("requestNetwork", jsonObject.getString("requestNetwork"));
            checkDouble("ecpm", jsonObject.getDouble("ecpm"));
        }
    }

    /**
     * uacVersionId is required; uacLtvDays and uacLtvRepeat are optional, but each is fully
     * checked when present.
     */
    public static void checkUac(JSONObject uacConfig) throws JSONException {
        checkString("uacVersionId", uacConfig.getString("uacVersionId"));

        JSONObject uacLtvDays = uacConfig.optJSONObject("uacLtvDays");
        if (uacLtvDays != null) {
            Iterator<String> keys = uacLtvDays.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                checkString("uacLtvDays", next);
                // Each uacLtvDays value must be an object whose keys are non-empty and whose
                // values read as positive numbers. For example, day key 1 mapping a to 0.5 passes,
                // while a mapping to 0 throws.
                JSONObject ltvDayObj = uacLtvDays.getJSONObject(next);
                Iterator<String> keyIt = ltvDayObj.keys();
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    checkString(next, key);
                    double doubleValue = ltvDayObj.getDouble(key);
                    checkDouble(key, doubleValue);
                }
            }
        }

        // Every repeat entry must read as a positive number.
        JSONArray uacLtvRepeat = uacConfig.optJSONArray("uacLtvRepeat");
        if (uacLtvRepeat != null) {
            for (int i = 0; i < uacLtvRepeat.length(); i++) {
                double doubleValue = uacLtvRepeat.getDouble(i);
                checkDouble("uacLtvRepeat", doubleValue);
            }
        }
    }
    
    /**
     * Rejects both null and empty strings; strings made only of whitespace pass.
     */
    public static void checkString(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("checkString()  " + key + "  == empty");
        }
    }

    /**
     * Zero is rejected along with negatives, which is why a defaulted priority of 0 fails.
     */
    public static void checkInt(String key, int value) {
        if (value <= 0) {
            throw new IllegalArgumentException("checkInt()  " + key + " == " + value);
        }
    }

    /**
     * As with checkInt, 0.0 is rejected, so a missing price that defaults to 0 fails here.
     */
    public static void checkDouble(String key, double value) {
        if (value <= 0D) {
            throw new IllegalArgumentException("checkDouble()  " + key + " == " + value);
        }
    }

    /**
     * Only the length is checked; element contents are left to the callers.
     */
    public static void checkArray(String key, JSONArray array) {
        if (array.length() == 0) {
            throw new IllegalArgumentException("checkArray()  " + key + "  == empty");
        }
    }
}
