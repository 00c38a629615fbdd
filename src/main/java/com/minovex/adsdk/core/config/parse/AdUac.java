package com.minovex.adsdk.core.config.parse;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed UAC info: daily LTV thresholds (task name -> living day -> LTV) and repeat LTV steps.
 */
public class AdUac {

    public JSONObject mUacLtvDays = new JSONObject();

    public List<Double> mUacLtvRepeat = new ArrayList<>();

    /**
     * Missing parts stay empty; an empty string gives an empty AdUac.
     */
    public static AdUac fromString(String uac) throws JSONException {
        AdUac adUac = new AdUac();
        if (TextUtils.isEmpty(uac)) {
            return adUac;
        }
        JSONObject uacObj = new JSONObject(uac);
        JSONObject ltvDays = uacObj.optJSONObject("uacLtvDays");
        if (ltvDays != null) {
            adUac.mUacLtvDays = ltvDays;
        }
        JSONArray ltvRepeat = uacObj.optJSONArray("uacLtvRepeat");
        if (ltvRepeat != null) {
            for (int i = 0; i < ltvRepeat.length(); i++) {
                adUac.mUacLtvRepeat.add(ltvRepeat.getDouble(i));
            }
        }
        return adUac;
    }
}
