/*
 * Keeps one instance of each registered mediation config and forwards the IMediationConfig calls
 * to the one chosen with markMediation. Callers must mark a config before asking for paths, since
 * the path getters dereference the selection. deleteOldFile instead works on every registered
 * config except the selected one.
 */
package com.minovex.adsdk.mediation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * if add extensions, you need to register extensions-mediationConfig
 */
public class MediationConfigRepository implements IMediationConfig {

    /**
     * Null until markMediation finds a match; the path getters throw NullPointerException while it
     * is null.
     */
    private BaseMediationConfig mMediationConfig;
    private List<BaseMediationConfig> mMediationConfigList = new ArrayList<>();

    public static MediationConfigRepository get() {
        return Holder.singleton;
    }

    /**
     * Registration order is the order in which deleteOldFile visits the configs.
     */
    private MediationConfigRepository() {
        mMediationConfigList.add(new InHouseMediationConfig());
        mMediationConfigList.add(new MaxMediationConfig());
        mMediationConfigList.add(new LevelPlayMediationConfig());
    }

    /**
     * Matches by exact runtime class, so a subclass of a registered config never matches; with no
     * match the previous selection is kept.
     */
    public void markMediation(Class<? extends BaseMediationConfig> mediationConfigClass) {
        for (BaseMediationConfig config : mMediationConfigList) {
            if (config.getClass() == mediationConfigClass) {
                mMediationConfig = config;
                break;
            }
        }
    }

    @Override
    public String getAdConfigFilePath(Context context) {
        return mMediationConfig.getAdConfigFilePath(context);
    }

    @Override
    public String getPriceFilePath(Context context) {
        return mMediationConfig.getPriceFilePath(context);
    }

    @Override
    public String getUacFilePath(Context context) {
        return mMediationConfig.getUacFilePath(context);
    }

    @Override
    public void deleteOldFile(Context context) {
        // Skips the selected config by identity; if none is selected, every registered config
        // deletes its files.
        for (BaseMediationConfig config : mMediationConfigList) {
            if (config == mMediationConfig) {
                continue;
            }
            config.deleteOldFile(context);
        }
    }

    /**
     * The holder class creates the singleton on the first get() call, and JVM class initialization
     * makes that creation happen once.
     */
    private static class Holder {
        private static final MediationConfigRepository singleton = new MediationConfigRepository();
    }

}
