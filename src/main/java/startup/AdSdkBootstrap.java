/*
 * Starts the ad SDK at application start. It reads the manifest meta-data into an InitParameter,
 * records the first open time, marks the MAX mediation and installs one logging event listener. It
 * then asks AdConfigManager for the local ad config and calls MinovexMixer.init from that
 * callback. The InitParameter is set on AdConfigManager before the config is requested, and init
 * runs only if the config loads.
 */
package startup;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.MinovexMixer;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.parse.AdConfigMulti;
import com.minovex.adsdk.mediation.MaxMediationConfig;
import com.minovex.adsdk.mediation.MediationConfigRepository;

/**
 * Starts the ad SDK (from MinovexWebProvider): the settings from the manifest's meta-data, the
 * local config from the assets, then MinovexMixer.init. The SDK reports init success once the
 * first activity is created.
 */
public class AdSdkBootstrap {

    private static final String TAG = "ADSDK.Bootstrap";

    /**
     * Keys of the application's manifest meta-data entries; each is optional.
     */
    private static final String META_PRODUCTION_ID = "minovex_ad_production_id";
    private static final String META_BASE_URL = "minovex_ad_base_url";
    private static final String META_DOMAIN_CONFIG_PATH = "minovex_ad_domain_config_path";
    private static final String META_UAC_PATH = "minovex_ad_uac_path";
    private static final String META_FORCE_LOCAL = "minovex_ad_force_local";
    private static final String META_SHOW_LOG = "minovex_ad_show_log";

    /**
     * SharedProxy key under which the first open time is kept as a decimal string.
     */
    private static final String SHARED_KEY_FIRST_OPEN_TIME = "minovex_ad_first_open_time";

    public static void start(Application application) {
        AppStatus.getInstance().init(application);

        // getMetaData never returns null, so every key missing from the manifest falls back to the
        // defaults below: empty strings and false flags.
        Bundle metaData = getMetaData(application);
        InitParameter parameter = new InitParameter(application);
        parameter.setProductionId(metaData.getString(META_PRODUCTION_ID, ""));
        parameter.setBaseUrl(metaData.getString(META_BASE_URL, ""));
        parameter.setLocalDomainConfigPath(metaData.getString(META_DOMAIN_CONFIG_PATH, ""));
        parameter.setLocalUacPath(metaData.getString(META_UAC_PATH, ""));
        parameter.setForceLocal(metaData.getBoolean(META_FORCE_LOCAL, false));
        parameter.setShowLog(metaData.getBoolean(META_SHOW_LOG, false));
        AdConfigManager.getInstance().setInitParameter(parameter);

        // The same value is handed over on every start, because it is read back from storage after
        // the first one.
        DataRepository.get().setFirstOpenTime(getFirstOpenTime(application));
        MediationConfigRepository.get().markMediation(MaxMediationConfig.class);
        AdConfigManager.getInstance().observeColdStart();

        // One listener serves both Stats and MinovexMixer.init, so every event and property lands
        // in the log at info level under TAG.
        final IEventListener eventListener = new IEventListener() {
            @Override
            public void sendEvent(String event, Bundle bundle) {
                Log.i(TAG, "event " + event + " " + bundle);
            }

            @Override
            public void setEventProperty(String key, String value) {
                Log.i(TAG, "property " + key + " = " + value);
            }
        };
        Stats.setEventListener(eventListener);

        // The callbacks run on a worker thread, so init is called off the main thread.
        AdConfigManager.getInstance().getAdConfigMulti(new AdConfigManager.GetLocalAdConfigMultiListener() {
            @Override
            public void onSuccessInThread(AdConfigMulti adConfigMulti) {
                MinovexMixer.get().init(adConfigMulti, new IInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "ad sdk init success");
                    }

                    @Override
                    public void onError(AdError adError) {
                        Log.e(TAG, "ad sdk init error: " + adError);
                    }
                }, eventListener);
            }

            @Override
            public void onFailInThread(String errorMessage) {
                // On failure init is never called and the SDK stays uninitialized; the error is
                // only logged.
                Log.e(TAG, "local ad config error: " + errorMessage);
            }
        });
    }

    /**
     * Returns the manifest meta-data, or an empty Bundle when the app has none or the lookup
     * fails.
     */
    private static Bundle getMetaData(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Throwable e) {
            // Any failure is printed and swallowed so start goes on with defaults.
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * The time of the first start, kept from then on.
     */
    private static long getFirstOpenTime(Application application) {
        // The value is read and written through the ad SDK's own SharedProxy store.
        SharedProxy proxy = SharedProxy.getAdSdkSharedProxy(application);
        String stored = proxy.getString(SHARED_KEY_FIRST_OPEN_TIME, "");
        try {
            // An empty or corrupt value fails to parse and is replaced by now. For example, a
            // first start at 1000 ms stores "1000", and every later start returns 1000.
            return Long.parseLong(stored);
        } catch (NumberFormatException e) {
            long now = System.currentTimeMillis();
            proxy.setString(SHARED_KEY_FIRST_OPEN_TIME, String.valueOf(now));
            return now;
        }
    }
}
