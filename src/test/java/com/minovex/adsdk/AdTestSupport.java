/*
 * Helpers shared by the ad tests. await polls a condition while draining the main looper. launch
 * and start attach the content provider the way the system does at process start. openActivity
 * creates the first activity and waits for init. resetProcessMemory clears, by reflection, the
 * singletons and static fields the SDK and its ad libraries keep, but leaves files and shared
 * preferences, so a second launch sees what the first stored. Events records what Stats reports so
 * tests can query names, counts and the latest bundle.
 */
package com.minovex.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.provider.MinovexWebProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the ad SDK as the host does, and gives each start the fresh process memory Android gives
 * it (Robolectric keeps static state between tests of one JVM).
 */
final class AdTestSupport {

    /**
     * Authority set on the ProviderInfo before attachInfo.
     */
    static final String AUTHORITY = "com.minovex.push.minovexwebprovider";

    private AdTestSupport() {
    }

    /**
     * Runs main-thread work until the condition holds (10 s at most).
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 passes with a 20 ms sleep each give about 10 s, plus the time spent idling the
        // looper.
        for (int i = 0; i < 500; i++) {
            // Draining first lets posted callbacks run before each check, so a condition already
            // met returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * A launch: process memory is fresh, files and preferences stay, and the provider is created as
     * the host creates it at process start (Robolectric does not install manifest providers).
     */
    static void launch() throws Exception {
        resetProcessMemory();
        // Order matters: the statics are cleared before the provider starts, or the start would
        // find the previous test's singletons.
        start();
    }

    /**
     * The provider's start in the current process memory.
     */
    static void start() throws Exception {
        attachProvider();
        // Returns once a config id is set, meaning the local config has loaded; init success and
        // remote fetches are not awaited here.
        await("local config", () -> DataRepository.get().getConfigId() != null);
    }

    static void attachProvider() {
        // As ActivityThread installs an app's own provider: attached to the Application.
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.name = MinovexWebProvider.class.getName();
        info.packageName = app.getPackageName();
        // ContentProvider.attachInfo takes the context and authority and runs the provider's
        // onCreate, which begins the SDK start.
        new MinovexWebProvider().attachInfo(app, info);
    }

    /**
     * The game's first activity: init completes (onSuccess) and the remote fetch starts.
     */
    static Activity openActivity() throws InterruptedException {
        // setup takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        await("init success", AdTestSupport::initSucceeded);
        return activity;
    }

    static boolean initSucceeded() {
        // Success is read from Robolectric's captured log and needs this exact tag and message; if
        // the log text changes, every await on init times out.
        return ShadowLog.getLogsForTag("ADSDK.Bootstrap").stream()
                .anyMatch(item -> item.msg.equals("ad sdk init success"));
    }

    static void resetProcessMemory() throws Exception {
        // Listener lists are emptied in place, keeping the same collection objects, before the
        // other fields are set.
        clear(staticField("com.minovex.adsdk.common.AppStatus$Holder", "singleton"),
                "mListeners");
        Object appStatus = staticField("com.minovex.adsdk.common.AppStatus$Holder", "singleton");
        set(appStatus, "mApplication", null);
        set(appStatus, "mCurrentActivity", null);
        set(appStatus, "mStartedCount", 0);
        set(appStatus, "isBackground", false);
        setStatic("com.minovex.adsdk.core.config.AdConfigManager", "sAdConfigManager", null);
        setStatic("com.minovex.adsdk.core.config.remote.api.AdNetManager", "sAdNetManager", null);
        setStatic("com.minovex.push.userbehavior.RelyTaskManager", "sRelyTaskManager", null);
        Object data = staticField("com.minovex.adsdk.core.DataRepository$Holder", "singleton");
        // clear empties only values that are a Map or Collection; a null or any other value is
        // left as it is.
        clear(data, "mPlacementAdUnitMap", "mPlatformConfigMap", "mAdUnitMap", "mBidderJSONMap", "mLayoutResIdMap");
        set(data, "mConfigId", null);
        set(data, "mBannerSizeMap", null);
        set(data, "mSplashAdSizeMap", null);
        set(data, "mSplashViewMap", null);
        Object mixer = staticField("com.minovex.adsdk.MinovexMixer$Holder", "singleton");
        set(mixer, "isInit", false);
        set(mixer, "mLoadCachedList", null);
        clear(mixer, "mShowTimeMap", "mRewardedCachedMap", "mInterAdCachedMap", "mBannerAdCachedMap", "mNativeAdCachedMap");
        clear(staticField("com.minovex.adsdk.repository.AdapterRepository$Holder", "singleton"),
                "mSupportPlatforms", "mLoadAdapterMap");
        clear(staticField("com.minovex.adsdk.core.StatsIdStore$Holder", "singleton"),
                "mRequestIdMap", "mPositionMap", "mShowIdMap", "mShowTimestampMap");
        setStatic("com.minovex.adsdk.core.Stats", "sEventListener", null);
        setStatic("com.minovex.adsdk.core.Stats", "isStatsAdImpression", false);
        setStatic("com.minovex.adsdk.utils.SampleUtils", "sSampleRandom", null);
        setStatic("com.minovex.adsdk.utils.PackageUtils", "sPackageInfo", null);
        setStatic("com.minovex.adsdk.utils.Utils", "sMainHandler", null);
        set(staticField("com.minovex.adsdk.mediation.MediationConfigRepository$Holder", "singleton"),
                "mMediationConfig", null);
        Object debug = staticField("com.minovex.adsdk.debug.AdDebugManager$Holder", "singleton");
        set(debug, "isDevMode", false);
        set(debug, "mTestAdConfigPath", null);
        set(debug, "debugRam", -1);
        setStatic("com.minovex.adsdk.common.AdMute", "sMute", false);
        // LTVManager's holder gets a fresh instance from its private no-argument constructor
        // rather than null.
        java.lang.reflect.Constructor<?> ltv = Class.forName("com.minovex.adsdk.ltv.LTVManager").getDeclaredConstructor();
        ltv.setAccessible(true);
        setStatic("com.minovex.adsdk.ltv.LTVManager$Holder", "singleton", ltv.newInstance());
        // Static state of the bundled ad libraries is cleared too, so each launch starts them
        // anew.
        setStatic("com.applovin.sdk.AppLovinSdk", "sInstance", null);
        clear(null, Class.forName("com.applovin.sdk.AppLovinSdk"), "sPendingLoads");
        clear(null, Class.forName("com.applovin.mediation.ads.MaxRewardedAd"), "sInstances");
        setStatic("com.amazon.device.ads.AdRegistration", "sAppKey", null);
    }

    /**
     * getDeclaredField looks only at the class given. Because set passes target.getClass(), a
     * field declared in a superclass throws NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object staticField(String className, String name) throws Exception {
        return field(Class.forName(className), name).get(null);
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        field(Class.forName(className), name).set(null, value);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static void clear(Object target, String... names) throws Exception {
        clear(target, target.getClass(), names);
    }

    /**
     * Takes the class explicitly so static fields can be cleared with a null target, as the
     * AppLovinSdk and MaxRewardedAd calls do.
     */
    private static void clear(Object target, Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Object value = field(type, name).get(target);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            }
        }
    }

    /**
     * Keeps the events the SDK sends, in order.
     */
    static final class Events implements IEventListener {
        /**
         * names and bundles are parallel: the same index holds one event's name and bundle.
         */
        final List<String> names = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();

        @Override
        public synchronized void sendEvent(String event, Bundle bundle) {
            names.add(event);
            bundles.add(bundle);
        }

        @Override
        public void setEventProperty(String key, String value) {
        }

        synchronized boolean has(String event) {
            return names.contains(event);
        }

        synchronized int count(String event) {
            int count = 0;
            for (String name : names) {
                if (name.equals(event)) {
                    count++;
                }
            }
            return count;
        }

        synchronized Bundle last(String event) {
            // Scans from the end so the most recent matching bundle is returned; gives null if the
            // event was never sent.
            for (int i = names.size() - 1; i >= 0; i--) {
                if (names.get(i).equals(event)) {
                    return bundles.get(i);
                }
            }
            return null;
        }
    }
}
