/*
 * Wraps one SharedPreferences file opened in private mode. The two factories differ only in the
 * file name: one is fixed for the SDK and the other is given by the caller. Each call makes a new
 * wrapper, and reads and single-string writes go straight to the preferences.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file.
 */
public class SharedProxy {

    private static final String ADSDK_SHARED_NAME = "minovex_adsdk";

    private final SharedPreferences mPreferences;

    private SharedProxy(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedProxy getAdSdkSharedProxy(Context context) {
        return new SharedProxy(context, ADSDK_SHARED_NAME);
    }

    public static SharedProxy getSharedProxy(Context context, String name) {
        return new SharedProxy(context, name);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // this call does not wait for the disk.
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * Each call starts a new editor, and nothing is saved until the caller commits or applies it.
     */
    public SharedPreferences.Editor getEditor() {
        return mPreferences.edit();
    }
}
