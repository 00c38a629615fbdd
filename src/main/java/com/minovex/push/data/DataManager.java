package com.minovex.push.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.push.util.MD5Util;

/**
 * The push side's stored state (SharedPreferences): whether push is disabled, and the sign of the
 * last request data the push server accepted.
 */
public class DataManager {
    private static final String SP_NAME = "minovex_push_data";
    private static final String KEY_PUSH_DISABLED = "push_disabled";
    private static final String KEY_DATA_SIGN = "data_sign";

    private static final DataManager INSTANCE = new DataManager();

    private SharedPreferences sp;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEnablePush() {
        return !sp.getBoolean(KEY_PUSH_DISABLED, false);
    }

    public void setPushDisabled(boolean disabled) {
        sp.edit().putBoolean(KEY_PUSH_DISABLED, disabled).apply();
    }

    /**
     * True when the data differs from the last data saved after a successful send.
     */
    public boolean checkDataChange(RequestData requestData) {
        return !sign(requestData).equals(sp.getString(KEY_DATA_SIGN, ""));
    }

    public void save(RequestData requestData) {
        sp.edit().putString(KEY_DATA_SIGN, sign(requestData)).apply();
    }

    /**
     * Forgets the last sent data, so the next request counts as changed.
     */
    public void clearLocalDataSign() {
        sp.edit().remove(KEY_DATA_SIGN).apply();
    }

    private static String sign(RequestData requestData) {
        return MD5Util.encode(requestData.toString());
    }
}
