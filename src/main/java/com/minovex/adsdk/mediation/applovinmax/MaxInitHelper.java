/*
 * Starts three ad SDKs in a fixed order for the Max path: APS from the app key in the extras map,
 * then PubMatic OpenWrap global settings, then the AppLovin SDK. Each helper is a private builder
 * whose methods return this so init can chain the steps, and the order matters because later steps
 * read fields set by earlier ones. Failures in the APS and PubMatic steps are only logged; only
 * the Max step reports to the IInitListener, with onSuccess from the SDK callback or onError when
 * any step throws.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class MaxInitHelper {

    private static final String TAG = "ADSDK_ApplovinMax_MaxInitHelper";

    /**
     * Extras key for the APS app id; an absent or empty value skips APS setup, so later
     * ApsAdLoader requests report onNotLoad.
     */
    public static final String APS_APP_ID_KEY = "apsAppKey"; // aps app id key

    /**
     * APS and PubMatic run first so their global settings are in place before the AppLovin SDK
     * starts; neither touches initListener, so the listener hears only the Max result.
     */
    public static void init(Application application, Map<String, Object> extras, IInitListener initListener) {
        ApsInit.init(application, extras);
        PubMaticInit.init(application);
        MaxInit.init(application, extras, initListener);
    }

    /**
     * Builder holding the application, the extras and the settings and SDK objects created along
     * the chain.
     */
    private static class MaxInit {
        private final Application mApplication;
        private final Map<String, Object> mExtras;
        private AppLovinSdkSettings mAppLovinSdkSettings;
        private AppLovinSdk mAppLovinSdk;

        private MaxInit(Application application, Map<String, Object> extras) {
            mApplication = application;
            mExtras = extras;
        }

        /**
         * Must run before normalSetting, initNetworkByAdUnitId and buildApplovinSdk, which all
         * read mAppLovinSdkSettings; running them first throws NullPointerException, which the
         * outer catch turns into onError.
         */
        private MaxInit buildApplovinSdkSetting() {
            mAppLovinSdkSettings = new AppLovinSdkSettings(mApplication);
            return this;
        }

        /**
         * getInstance receives the configured settings, so every settings change has to come
         * before this step to reach the SDK instance.
         */
        private MaxInit buildApplovinSdk() {
            mAppLovinSdk = AppLovinSdk.getInstance(mAppLovinSdkSettings, mApplication);
            return this;
        }

        /**
         * Sets consent and age and sale flags through static privacy APIs and clears the Facebook
         * data processing options with an empty array; it needs no built objects, so it can run
         * first.
         */
        private MaxInit privacy() {
            AdSettings.setDataProcessingOptions(new String[] {});
            AppLovinPrivacySettings.setHasUserConsent(true, mApplication);
            // kids, if is kids application set true
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mApplication);
            // set true when the user chooses not to sell their information
            AppLovinPrivacySettings.setDoNotSell(false, mApplication);
            return this;
        }

        /**
         * Verbose logging follows the SDK log switch, location collection is off and mute follows
         * AdMute.
         */
        private MaxInit normalSetting() {
            mAppLovinSdkSettings.setVerboseLogging(BaseMinovexAd.isShowLog());
            mAppLovinSdkSettings.setLocationCollectionEnabled(false);
            mAppLovinSdkSettings.setMuted(AdMute.isMuteAd());
            return this;
        }

        /**
         * Reads "allAdUnitIds" from extras; a non-List value or null extras throws inside the try
         * and leaves the list null, and a null or empty list leaves the setting untouched.
         */
        private MaxInit initNetworkByAdUnitId() {
            List<String> adUnitIds = null;
            try {
                adUnitIds = (List<String>) mExtras.get("allAdUnitIds");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (adUnitIds != null && !adUnitIds.isEmpty()) {
                mAppLovinSdkSettings.setInitializationAdUnitIds(adUnitIds);
            }
            return this;
        }

        /**
         * Needs buildApplovinSdk to have run; the user identifier is set only when AdUuid returns
         * a non-empty value.
         */
        private MaxInit userJourney() {
            String uuid = AdUuid.get().getUuid(mApplication);
            if (!TextUtils.isEmpty(uuid)) {
                mAppLovinSdk.setUserIdentifier(uuid);
            }
            return this;
        }

        /**
         * The start time lets the success log show elapsed milliseconds; initListener.onSuccess is
         * called only from the SDK's initialization callback.
         */
        private void init(IInitListener initListener) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "init Max");
                LogUtil.i(TAG, "init Max AppLovinSdkSetting: " + mAppLovinSdk.getSettings().toString());
                LogUtil.i(TAG, "init Max UserIdentifier: " + mAppLovinSdk.getUserIdentifier());
            }
            final long initStartTime = System.currentTimeMillis();
            // The mediation provider is set before initializeSdk is called.
            mAppLovinSdk.setMediationProvider("max");
            mAppLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "init Max success" +
                                "，" +
                                "cost time" +
                                "：" +
                                (System.currentTimeMillis() - initStartTime));
                        LogUtil.i(TAG, "init Max success" + "：" + configuration.toString());
                    }
                    initListener.onSuccess();
                }
            });
        }

        /**
         * Chain order: privacy, settings, settings tweaks, SDK built from settings, user id, then
         * start. Any Throwable in the chain is logged and reported as AdapterInitFail with the
         * exception message.
         */
        private static void init(Application application, Map<String, Object> extras, IInitListener initListener) {
            try {
                new MaxInit(application, extras)
                        .privacy()
                        .buildApplovinSdkSetting()
                        .normalSetting()
                        .initNetworkByAdUnitId()
                        .buildApplovinSdk()
                        .userJourney()
                        .init(initListener);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e(TAG,"init Max exception = " + e.getMessage());
                initListener.onError(AdError.AdapterInitFail.extra(e.getMessage()));
            }
        }
    }

    /**
     * Builder for PubMatic OpenWrap global settings; it has no listener and its failures are only
     * logged.
     */
    private static class PubMaticInit {
        private final Application mApplication;

        private PubMaticInit(Application application) {
            mApplication = application;
        }

        private PubMaticInit privacy() {
            OpenWrapSDK.setCCPA("1YNN");
            return this;
        }

        /**
         * Picks the store link from the package name: a name ending in ".amz" gets the Amazon
         * store link and any other name gets the Google Play link, so "com.x.game.amz" goes to
         * Amazon. If building the URL throws, the info object is still passed on without a store
         * URL.
         */
        private PubMaticInit storeURL() {
            POBApplicationInfo pubMaticApplicationInfo = new POBApplicationInfo();
            try {
                String packageName = mApplication.getPackageName();
                String storeUrl;
                if (!TextUtils.isEmpty(packageName) && packageName.endsWith(".amz")) {
                    storeUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                } else {
                    storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                }
                pubMaticApplicationInfo.setStoreURL(new URL(storeUrl));
                LogUtil.i(TAG, "init PubMatic" +
                        "，" +
                        "add storeURL" + "：" + storeUrl);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Outside the try, so application info is set even when the store URL could not be
            // built.
            OpenWrapSDK.setApplicationInfo(pubMaticApplicationInfo);
            return this;
        }

        /**
         * Log level All when SDK logging is on, otherwise Off, and location access is disabled; it
         * returns void, so it must end the chain.
         */
        private void normalSetting() {
            OpenWrapSDK.setLogLevel(BaseMinovexAd.isShowLog() ? OpenWrapSDK.LogLevel.All : OpenWrapSDK.LogLevel.Off);
            OpenWrapSDK.allowLocationAccess(false);
        }

        private static void init(Application application) {
            LogUtil.i(TAG, "init PubMatic");
            try {
                // Chain order: store URL, then privacy, then general settings.
                new PubMaticInit(application)
                        .storeURL()
                        .privacy()
                        .normalSetting();
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e(TAG,"init PubMatic exception = " + e.getMessage());
            }

        }
    }

    /**
     * APS setup; a missing key, an API level below 19 or an exception each leave AdRegistration
     * uninitialized, which ApsAdLoader checks before every request.
     */
    private static class ApsInit {

        private static void init(Application application, Map<String, Object> extras) {

            LogUtil.i(TAG, "init Aps");
            try {
                // aps app id
                String apsAppKey = null;
                // The inner try catches a non-String value or null extras, leaving apsAppKey null
                // so the empty check below returns.
                try {
                    if (extras.containsKey(APS_APP_ID_KEY)) {
                        apsAppKey = (String) extras.get(APS_APP_ID_KEY);
                    }
                } catch (Throwable e) {
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG,"init Aps get attachNetWorkInfo failed：" + e);
                    }
                }

                if (TextUtils.isEmpty(apsAppKey)) {
                    LogUtil.i(TAG,"init Aps fail apsAppKey is null");
                    return;
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    LogUtil.i(TAG,"init Aps fail API version is lower than 19");
                    return;
                }

                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG,"init Aps" + "：" + apsAppKey);
                }
                // Testing and logging flags are set before getInstance registers the app key; the
                // network info then marks MAX as the mediator, and MRAID versions 1.0 to 3.0 are
                // declared under a custom policy.
                AdRegistration.enableTesting(BaseMinovexAd.isTestMode());
                AdRegistration.enableLogging(BaseMinovexAd.isShowLog());
                AdRegistration.getInstance(apsAppKey, application);
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e(TAG,"init Aps exception = " + e.getMessage());
            }
        }
    }
}
