/*
 * Caches SharedPreferences handles by file name in one process-wide instance and offers typed get
 * and set helpers over them. Every helper checks the Context first: with a null context, getters
 * return the caller's default and setters do nothing. Otherwise the named file is opened in
 * private mode on first use, kept in the map, and reused by later calls. Writes go through
 * apply(), so they return before the value is persisted to disk.
 */
package com.drarania.learningsanalyze.repository.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesManager {

    /**
     * Keyed by file name; entries are never removed, so each name keeps the first handle opened
     * for it for the life of the process.
     */
    Map<String, SharedPreferences> sharedPreferencesMap = new HashMap<>();

    private static class InstanceHolder {
        private static final SharedPreferencesManager instance = new SharedPreferencesManager();
    }

    private SharedPreferencesManager() {
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either name throws
     * IllegalArgumentException before any lookup or file open happens.
     */
    private SharedPreferences getSharePreferences(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Empty name for SharedPreferences");
        }

        if (sharedPreferencesMap.containsKey(name)) {
            return sharedPreferencesMap.get(name);
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            sharedPreferencesMap.put(name, sharedPreferences);
            return sharedPreferences;
        }
    }

    public String getString(Context context, String name, String key, String value) {
        if (null == context) {
            return value;
        }

        return getSharePreferences(context, name).getString(key, value);
    }

    public void setString(Context context, String name, String key, String value) {
        if (null == context) {
            return;
        }

        getSharePreferences(context, name).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String name, String key, boolean value) {
        if (null == context) {
            return value;
        }

        return getSharePreferences(context, name).getBoolean(key, value);
    }

    public void setBoolean(Context context, String name, String key, boolean value) {
        if (null == context) {
            return;
        }

        getSharePreferences(context, name).edit().putBoolean(key, value).apply();
    }

    /**
     * The default arrives as an int and is widened to long, both for the null-context return and
     * for the stored-value lookup.
     */
    public long getLong(Context context, String name, String key, int value) {
        if (null == context) {
            return value;
        }

        return getSharePreferences(context, name).getLong(key, value);
    }

    public void setLong(Context context, String name, String key, long value) {
        if (null == context) {
            return;
        }

        getSharePreferences(context, name).edit().putLong(key, value).apply();
    }

    /**
     * The holder class is loaded on the first call here, so the instance is created lazily, and
     * exactly once, by the class initialisation rules.
     */
    public static SharedPreferencesManager getInstance() {
        return SharedPreferencesManager.InstanceHolder.instance;
    }

}
