package com.minovex.adsdk.repository;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.mediation.applovinmax.ApplovinMaxAdapter;
import com.minovex.adsdk.mediation.applovinmax.MaxInitHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The adapters of the platforms the config names. Only AppLovin MAX loads ads; APS is attached to
 * MAX units and has no adapter of its own.
 */
public class AdapterRepository {

    private static final String TAG = "ADSDK.AdapterRepository";

    private final Set<Platform> mSupportPlatforms = new HashSet<>();

    private final Map<Platform, Adapter> mLoadAdapterMap = new HashMap<>();

    public static AdapterRepository get() {
        return Holder.singleton;
    }

    private AdapterRepository() {
    }

    private static class Holder {
        private static final AdapterRepository singleton = new AdapterRepository();
    }

    public synchronized void addSupportPlatform(Platform platform) {
        mSupportPlatforms.add(platform);
    }

    /**
     * Makes the load adapter of every supported platform that has one.
     */
    public synchronized void initAdapters() {
        if (mSupportPlatforms.contains(Platform.APPLOVINMAX) && !mLoadAdapterMap.containsKey(Platform.APPLOVINMAX)) {
            mLoadAdapterMap.put(Platform.APPLOVINMAX, new ApplovinMaxAdapter());
        }
    }

    public synchronized Adapter getLoadAdapter(Platform platform) {
        return mLoadAdapterMap.get(platform);
    }

    /**
     * Starts the MAX SDK with the APS app key and every ad unit id of the config.
     */
    public void initMaxAdapter() {
        Adapter adapter = getLoadAdapter(Platform.APPLOVINMAX);
        if (adapter == null) {
            LogUtil.e(TAG, "initMaxAdapter: no applovinmax in config");
            return;
        }
        Map<String, Object> extras = new HashMap<>();
        extras.put(MaxInitHelper.APS_APP_ID_KEY, DataRepository.get().getAttachPlatformAppId(Platform.APS));
        extras.put("allAdUnitIds", DataRepository.get().getAllAdUnitIds());
        adapter.initSdk(AppStatus.getInstance().getApplication(), extras, new IInitListener() {
            @Override
            public void onSuccess() {
                LogUtil.i(TAG, "initMaxAdapter success");
            }

            @Override
            public void onError(AdError adError) {
                Stats.statsAdapterInitError(Platform.APPLOVINMAX.getName(), String.valueOf(adError.getCode()), adError.getMessage());
            }
        });
    }
}
