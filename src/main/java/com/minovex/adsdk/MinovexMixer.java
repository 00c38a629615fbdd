/*
 * Routes placement-level ad calls (load, show, readiness checks, listeners, destroy) to
 * per-placement ad objects, picking the object by the AdType in the placement's config from
 * DataRepository. init() parses the config at once but defers core setup, queued-load replay, the
 * success callback and remote config fetches until RelyTaskManager deals the app-enter-front task.
 * Until then load() only queues work, and dealLoadCache replays it. Ad objects are created lazily
 * and cached per placement, so listeners, loads and shows of one placement share one object.
 * show() throttles repeat shows of the same placement.
 */
package com.minovex.adsdk;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdMute;
import com.minovex.push.userbehavior.RelyTaskManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.AdUnit;
import com.minovex.adsdk.core.BannerAd;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.InterstitialAd;
import com.minovex.adsdk.core.NativeAd;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.RewardedAd;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.parse.AdConfigMulti;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;
import com.minovex.adsdk.ltv.LTVManager;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinovexMixer {

    private static final String TAG = "ADSDK.Mixer";

    /**
     * Set to true once, in dealLoadCache, and never reset here; load() reads it under the lock to
     * choose between loading now and queueing.
     */
    private volatile boolean isInit;

    /**
     * Stays null until a load() arrives before init completes; the queue is drained first-in,
     * first-out.
     */
    private List<Runnable> mLoadCachedList;

    /**
     * Minimum gap in milliseconds between accepted show() calls of one placement, and a gap equal
     * to it is still rejected. Example: a show at t=5000 blocks a call at t=6000 (1000 <= 1000),
     * while a call at t=6001 passes.
     */
    private long mShowInterval = 1000;
    /**
     * Holds the last accepted show() time per placementId; showBanner and showNative neither read
     * nor write it.
     */
    private final Map<String, Long> mShowTimeMap = new HashMap<>();

    /**
     * These four maps hold one ad object per placementId for each type; entries are added lazily
     * by the getters and never removed by this class, not even by destroy().
     */
    private final Map<String, RewardedAd> mRewardedCachedMap = new HashMap<>(2);
    private final Map<String, InterstitialAd> mInterAdCachedMap = new HashMap<>(2);
    private final Map<String, BannerAd> mBannerAdCachedMap = new HashMap<>(2);
    private final Map<String, NativeAd> mNativeAdCachedMap = new HashMap<>(2);

    /**
     * Holder is loaded by the JVM on the first get(), so the instance is built lazily and exactly
     * once without explicit locking.
     */
    public static MinovexMixer get() {
        return Holder.singleton;
    }


    /**
     * The try only covers work done before init() returns, namely config parsing and posting.
     * Exceptions thrown inside the posted runnables are not caught here. On failure with a null
     * listener, only the stack trace is printed and no stats event is sent.
     */
    public void init(AdConfigMulti multiConfig, final IInitListener listener, IEventListener eventListener) {

        try {

            DataRepository.get().init(multiConfig);

            // Only DataRepository.init runs synchronously. The rest waits until RelyTaskManager
            // deals "task_key_app_enter_front", so onSuccess can come much later than init()
            // returns.
            Utils.getMainHandler().post(() -> {
                // Order matters here: the AB tag is set before core stats init, and queued loads
                // replay before onSuccess, so the caller hears success after those loads have
                // started. Remote config fetching comes last.
                RelyTaskManager.getInstance().dealTask(AdConfigManager.TASK_KEY_APP_ENTER_FRONT, () -> {

                    setABTestTagToFirebase(eventListener);

                    Stats.statsCoreInit();

                    dealLoadCache();

                    if (listener != null) {
                        listener.onSuccess();
                    }

                    getRemoteConfig();

                });

                // This call sits outside the dealTask callback, so it is not gated by the
                // app-enter-front task.
                AdapterRepository.get().initMaxAdapter();
            });


        } catch (Throwable e) {

            e.printStackTrace();
            if (listener != null) {
                Utils.getMainHandler().post(() -> {
                    // The error report is posted to the main handler, so onError arrives on the
                    // main thread like onSuccess does.
                    String errorMsg = e.getMessage();
                    Stats.statsCoreInitError(CheckAdConfig.SDK_INIT_ERROR_PARSE_CONFIG, errorMsg);
                    listener.onError(AdError.AdsdkInitFail.extra(errorMsg));
                });
            }
        }
    }

    /**
     * When a listener exists the property is always set, and a null or empty tag is sent as "".
     */
    private void setABTestTagToFirebase(IEventListener eventListener) {
        if (eventListener == null) return;
        String abTestTag = DataRepository.get().getABTestTag();
        eventListener.setEventProperty("adAbTestTag", TextUtils.isEmpty(abTestTag) ? "" : abTestTag);
    }

    /**
     * Starts two independent remote requests: the ad config and the UAC data.
     */
    private void getRemoteConfig() {

        //获取广告配置
        AdConfigManager.getInstance().getRemoteAdConfig(new AbsRemoteConfigProcessor.GetRemoteConfigListener() {
            @Override
            public void onSuccessInThread(AbsRemoteConfigProcessor.RemoteConfig remoteConfig) {
                // The remote-ad-config task is marked dealable on both success and failure, so
                // tasks waiting on it are released either way.
                RelyTaskManager.getInstance().markTaskCanDeal(AdConfigManager.TASK_KEY_GET_REMOTE_AD_CONFIG);
            }

            @Override
            public void onFailInThread(AbsRemoteConfigProcessor.ConfigError configError) {
                RelyTaskManager.getInstance().markTaskCanDeal(AdConfigManager.TASK_KEY_GET_REMOTE_AD_CONFIG);
                // Failures are also recorded in stats, after the task gate is opened.
                Stats.statsConfigUpdateError(configError.getErrorCode(), configError.getErrorMessage());
            }
        });

        //获取uac
        AdConfigManager.getInstance().getRemoteAdUac(new AbsRemoteConfigProcessor.GetRemoteConfigListener() {
            @Override
            public void onSuccessInThread(AbsRemoteConfigProcessor.RemoteConfig remoteConfig) {
                try {

                    // When the UAC data is unchanged nothing happens, and the LTV tasks already
                    // set up are left as they are.
                    if (remoteConfig.isChange()) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "getRemoteAdUac change, data: " + remoteConfig.getData());
                        }
                        // Parsing runs on the callback thread and only LTVManager setup is posted
                        // to the main thread. A parse exception is caught below and only printed.
                        AdUac adUac = AdUac.fromString(remoteConfig.getData());
                        Utils.getMainHandler().post(() -> {
                            LTVManager.get().initTasks(adUac);
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailInThread(AbsRemoteConfigProcessor.ConfigError configError) {
                // A UAC failure is only recorded in stats; nothing here retries it or touches the
                // task gates.
                Stats.statsUacGetError(configError.getErrorCode(), configError.getErrorMessage());
            }
        });
    }

    /**
     * Does nothing until AdConfigManager has init parameters. A successful update needs no
     * follow-up here, and a failure is recorded in stats.
     */
    public void updateAdConfig(String code, String updateApp, String updatePkg) {

        if (AdConfigManager.getInstance().getInitParameter() == null) {
            return;
        }

        // Each empty or null argument becomes "unknown"; for example, code "" with updateApp "x"
        // sends "unknown" and "x".
        code = TextUtils.isEmpty(code) ? "unknown" : code;
        updateApp = TextUtils.isEmpty(updateApp) ? "unknown" : updateApp;
        updatePkg = TextUtils.isEmpty(updatePkg) ? "unknown" : updatePkg;


        AdConfigManager.getInstance().updateRemoteAdConfig(code, updateApp, updatePkg, new AbsRemoteConfigProcessor.GetRemoteConfigListener() {
            @Override
            public void onSuccessInThread(AbsRemoteConfigProcessor.RemoteConfig remoteConfig) {

            }

            @Override
            public void onFailInThread(AbsRemoteConfigProcessor.ConfigError configError) {
                Stats.statsConfigUpdateError(configError.getErrorCode(), configError.getErrorMessage());
            }
        });
    }

    /**
     * Marks init done before draining, so a load() arriving now goes straight to realLoad instead
     * of joining the queue being emptied. Queued loads replay in call order, and duplicates replay
     * once each. Both this and load() hold the lock, so a load() from another thread waits for
     * the drain to end.
     */
    private synchronized void dealLoadCache() {
        isInit = true;
        while (mLoadCachedList != null && !mLoadCachedList.isEmpty()) {
            // Each entry is removed before it runs, so an entry that throws is not replayed. The
            // remaining entries stay queued while isInit is already true.
            mLoadCachedList.remove(0).run();
        }
    }

    /**
     * Shares this object's lock with dealLoadCache. The placement is not checked at this point, so
     * an unknown placementId is queued and only logged when it is replayed.
     */
    public synchronized void load(String placementId) {

        if (isInit) {
            realLoad(placementId);
        } else {
            if (mLoadCachedList == null) {
                mLoadCachedList = new ArrayList<>();
            }
            mLoadCachedList.add(() -> realLoad(placementId));
        }
    }

    /**
     * An unknown placement logs an error and returns. A type outside the four handled cases does
     * nothing, and the getter reuses or creates the cached object for that placement.
     */
    private void realLoad(String placementId) {

        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        if (placementAdUnit == null) {
            Log.e(TAG, "load error not find config for placementId  : " + placementId);
            return;
        }

        AdType adType = placementAdUnit.getAdType();

        switch (adType) {
            case REWARDED:
                getRewardedAd(placementId).load();
                break;

            case INTERSTITIAL:
                getInterAd(placementId).load();
                break;

            case BANNER:
                getBannerAd(placementId).load();
                break;

            case NATIVE:
                getNativeAd(placementId).load();
                break;
        }
    }


    /**
     * Only REWARDED and INTERSTITIAL placements are shown; for other types adUnit stays null and
     * that null is passed to AdUnitInfo.generate. An unknown or throttled placement returns an
     * empty AdUnitInfo.
     */
    public AdUnitInfo show(String placementId, String source, String showId) {

        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        if (placementAdUnit == null) {
            Log.e(TAG, "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }

        if (mShowTimeMap.containsKey(placementId)) {
            // This is the elapsed time since the last accepted show of the same placement.
            long interval = System.currentTimeMillis() - mShowTimeMap.get(placementId);
            if (interval <= mShowInterval) {
                LogUtil.i(TAG, "placementId : " + placementId + " show interval setting is  " + mShowInterval + " ms, and now interval :" + interval);
                return new AdUnitInfo();
            }
        }

        // The timestamp is stored before the type is checked and before the show result is known,
        // so a show that yields no unit still blocks the next call within mShowInterval.
        mShowTimeMap.put(placementId, System.currentTimeMillis());

        // Stats ids are updated only after a call passes the throttle.
        StatsIdStore.get().updatePositionAndShowId(placementId, source, showId);

        AdType adType = placementAdUnit.getAdType();

        AdUnit adUnit = null;
        switch (adType) {

            case REWARDED:
                adUnit = getRewardedAd(placementId).show();
                break;

            case INTERSTITIAL:
                adUnit = getInterAd(placementId).show();
                break;
        }

        return AdUnitInfo.generate(adUnit);
    }


    /**
     * Has no throttle, and a non-banner placement returns empty info before the stats position is
     * updated. Unlike showNative, no showId is recorded.
     */
    public AdUnitInfo showBanner(String placementId, ViewGroup container, String source) {

        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        if (placementAdUnit == null) {
            Log.e(TAG, "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }

        AdType adType = placementAdUnit.getAdType();

        if (adType != AdType.BANNER) {
            return new AdUnitInfo();
        }

        StatsIdStore.get().updatePosition(placementId, source);

        AdUnit adUnit = getBannerAd(placementId).show(container);
        return AdUnitInfo.generate(adUnit);
    }

    /**
     * Works like showBanner but also records showId. A missing config is logged only when
     * LogUtil.isShowLog() is true.
     */
    public AdUnitInfo showNative(String placementId, ViewGroup container, String source, String showId) {

        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        if (placementAdUnit == null) {
            if (LogUtil.isShowLog()) {
                Log.e(TAG, "show error not find config for placementId  : " + placementId);
            }
            return new AdUnitInfo();
        }

        AdType adType = placementAdUnit.getAdType();

        if (adType != AdType.NATIVE) {
            return new AdUnitInfo();
        }

        StatsIdStore.get().updatePositionAndShowId(placementId, source, showId);

        AdUnit adUnit = getNativeAd(placementId).show(container);
        return AdUnitInfo.generate(adUnit);
    }

    /**
     * Returns the cached NativeAd for the placement or creates and caches one, so later calls for
     * that placementId get the same object; null is never stored.
     */
    private NativeAd getNativeAd(String placementId) {
        NativeAd nativeAd;
        if (mNativeAdCachedMap.containsKey(placementId)) {
            nativeAd = mNativeAdCachedMap.get(placementId);
        } else {
            nativeAd = new NativeAd(placementId);
            mNativeAdCachedMap.put(placementId, nativeAd);
        }
        return nativeAd;
    }

    /**
     * Uses the same lazy lookup as getNativeAd, backed by mBannerAdCachedMap.
     */
    private BannerAd getBannerAd(String placementId) {
        BannerAd bannerAd;
        if (mBannerAdCachedMap.containsKey(placementId)) {
            bannerAd = mBannerAdCachedMap.get(placementId);
        } else {
            bannerAd = new BannerAd(placementId);
            mBannerAdCachedMap.put(placementId, bannerAd);
        }
        return bannerAd;
    }

    /**
     * Uses the same lazy lookup, backed by mRewardedCachedMap.
     */
    private RewardedAd getRewardedAd(String placementId) {
        RewardedAd rewardedAd;
        if (mRewardedCachedMap.containsKey(placementId)) {
            rewardedAd = mRewardedCachedMap.get(placementId);
        } else {
            rewardedAd = new RewardedAd(placementId);
            mRewardedCachedMap.put(placementId, rewardedAd);
        }
        return rewardedAd;
    }

    /**
     * Uses the same lazy lookup, backed by mInterAdCachedMap.
     */
    private InterstitialAd getInterAd(String placementId) {
        InterstitialAd interstitialAd;
        if (mInterAdCachedMap.containsKey(placementId)) {
            interstitialAd = mInterAdCachedMap.get(placementId);
        } else {
            interstitialAd = new InterstitialAd(placementId);
            mInterAdCachedMap.put(placementId, interstitialAd);
        }
        return interstitialAd;
    }

    /**
     * A null listener clears the placement's listener through unRegisterListener. Registering
     * before load() creates the ad object, and that object is the one later loads and shows reuse.
     */
    void registerListener(String placementId, IADListener listener) {

        if (listener == null) {
            unRegisterListener(placementId);
            return;
        }
        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        if (placementAdUnit == null) {
            Log.e(TAG, "registerADListener error not find config for placementId  : " + placementId);
            return;
        }

        AdType adType = placementAdUnit.getAdType();

        switch (adType) {
            case REWARDED:
                getRewardedAd(placementId).setAdListener(listener);
                break;

            case INTERSTITIAL:
                getInterAd(placementId).setAdListener(listener);
                break;

            case BANNER:
                getBannerAd(placementId).setAdListener(listener);
                break;

            case NATIVE:
                getNativeAd(placementId).setAdListener(listener);
                break;
        }
    }

    /**
     * If no ad object exists yet, one is created just to clear its listener.
     */
    void unRegisterListener(String placementId) {

        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        if (placementAdUnit == null) {
            Log.e(TAG, "registerADListener error not find config for placementId  : " + placementId);
            return;
        }

        AdType adType = placementAdUnit.getAdType();

        switch (adType) {
            case REWARDED:
                getRewardedAd(placementId).setAdListener(null);
                break;

            case INTERSTITIAL:
                getInterAd(placementId).setAdListener(null);
                break;

            case BANNER:
                getBannerAd(placementId).setAdListener(null);
                break;

            case NATIVE:
                getNativeAd(placementId).setAdListener(null);
                break;
        }
    }

    /**
     * Stats position and showId are updated even when the result is false. A non-null AdUnit from
     * the type's isReady() means ready.
     */
    boolean isReady(String placementId, String source, String showId) {
        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        if (placementAdUnit == null) {
            Log.e(TAG, "isReady error not find config for placementId  : " + placementId);
            return false;
        }

        StatsIdStore.get().updatePositionAndShowId(placementId, source, showId);

        AdType adType = placementAdUnit.getAdType();


        AdUnit adUnit = null;
        switch (adType) {
            case REWARDED:
                adUnit = getRewardedAd(placementId).isReady();
                break;

            case INTERSTITIAL:
                adUnit = getInterAd(placementId).isReady();
                break;

            case BANNER:
                adUnit = getBannerAd(placementId).isReady();
                break;

            case NATIVE:
                adUnit = getNativeAd(placementId).isReady();
                break;
        }

        return adUnit != null;
    }

    /**
     * Returns the AdUnit itself instead of a boolean. It is null for an unknown placement, for an
     * unhandled type, or when the ad object reports no valid unit, and only the stats position is
     * updated.
     */
    AdUnit isValid(String placementId, String source) {
        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        if (placementAdUnit == null) {
            Log.e(TAG, "isReady error not find config for placementId  : " + placementId);
            return null;
        }

        StatsIdStore.get().updatePosition(placementId, source);

        AdType adType = placementAdUnit.getAdType();

        AdUnit adUnit = null;
        switch (adType) {
            case REWARDED:
                adUnit = getRewardedAd(placementId).isValid();
                break;

            case INTERSTITIAL:
                adUnit = getInterAd(placementId).isValid();
                break;

            case BANNER:
                adUnit = getBannerAd(placementId).isValid();
                break;

            case NATIVE:
                adUnit = getNativeAd(placementId).isValid();
                break;
        }

        return adUnit;
    }

    /**
     * Passes the placement's layout resource straight to DataRepository.
     */
    void setLayoutResId(String placementId, String resName, int resId) {
        DataRepository.get().setLayoutResId(placementId, resName, resId);
    }

    /**
     * The mute setting is global and not per placement.
     */
    void muteAd(boolean isMute) {
        AdMute.muteAd(isMute);
    }

    /**
     * Only BANNER and NATIVE placements are destroyed; other types are ignored. The cached object
     * stays in its map, so a later load or show reuses it.
     */
    void destroy(String placementId) {
        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);

        if (placementAdUnit == null) {
            Log.e(TAG, "destroy error not find config for placementId  : " + placementId);
            return;
        }

        AdType adType = placementAdUnit.getAdType();

        switch (adType) {
            case BANNER:
                getBannerAd(placementId).destroy();
                break;

            case NATIVE:
                getNativeAd(placementId).destroy();
                break;
        }
    }

    /**
     * Private, so get() is the only way to obtain an instance.
     */
    private MinovexMixer() {
    }

    private static class Holder {
        private static final MinovexMixer singleton = new MinovexMixer();
    }
}
