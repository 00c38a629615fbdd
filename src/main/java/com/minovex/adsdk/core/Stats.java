/*
 * Builds analytics events as Bundles of named attributes for the SDK's own lifecycle (core init,
 * config, UAC and adapter errors) and for each ad's lifecycle (request, fill, show, click, close,
 * reward, readiness, impression), then hands them to one registered IEventListener. Each public
 * method collects shared attributes: the config id comes from DataRepository, and the session,
 * request, show ids and position come from StatsIdStore. Each one then funnels into statsEvent.
 * statsEvent drops the event when no listener is set, logs it when LogUtil logging is on, and
 * calls sendEvent on the ExecutorUtils executor. Request, fill and fill-error events depend on the
 * placement's sampling flag, and unsampled ones are at most logged under the not-sent tag.
 * Impressions are dropped until setStatsAdImpression(true) is called, and setEventListener must
 * run before any event can be delivered.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;
import android.util.Log;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.ExecutorUtils;
import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.utils.PackageUtils;
import com.minovex.adsdk.utils.SampleUtils;

import java.util.Set;

/**
 * All state here is static, so the listener and the impression switch are shared by every caller
 * in the process.
 */
public class Stats {

    /**
     * Log tag for the Log.e messages written when an ad unit or placement lookup fails and the
     * event is skipped.
     */
    private final static String TAG = "ADSDK.Stats";

    // base data
    private final static String ATTR_CONFIG_ID = "config_id";
    private final static String ATTR_SDK_VERSION = "sdk_version";
    private final static String ATTR_PRIMARY_NETWORK = "primary_network";
    private final static String ATTR_AD_UNIT_ID = "ad_unit_id";
    private final static String ATTR_PLACEMENT = "placement";
    /**
     * Ad events and the init events below both write the key "ad_session_id", because
     * ATTR_AD_SESSION_ID_AFTER_INIT holds the same string.
     */
    private final static String ATTR_AD_SESSION_ID = "ad_session_id";
    private final static String ATTR_AD_REQUEST_ID = "ad_request_id";
    /**
     * Filled from StatsIdStore.getShowId, which is keyed by both the placement and its current
     * position.
     */
    private static final String ATTR_AD_SHOW_ID = "ad_show_id";
    private final static String ATTR_DURATION = "duration";
    private final static String ATTR_ERROR_CODE = "error_code";
    private final static String ATTR_ERROR_MESSAGE = "error_message";

    // action
    private final static String EVENT_ADAPTER_INIT_ERROR = "adsdk_adapter_init_error";


    /**
     * Show-side events are not gated by sampling; any of them for a known ad unit is forwarded
     * whenever a listener is set.
     */
    private final static String EVENT_AD_SHOW = "adsdk_ad_show";
    private final static String EVENT_AD_SHOW_RECEIVED = "adsdk_show_callback_received";

    private final static String EVENT_AD_CLICK = "adsdk_ad_click";
    private final static String EVENT_AD_CLOSE = "adsdk_ad_close";
    private final static String EVENT_AD_REWARD_RECEIVED = "adsdk_rewarded_callback_received";
    private final static String EVENT_AD_SHOW_ERROR = "adsdk_ad_show_error";
    private final static String EVENT_BANNER_DURATION = "adsdk_banner_duration";
    private final static String EVENT_SHOW_TIMING = "adsdk_ad_show_timing";
    private final static String EVENT_AD_READY = "adsdk_ad_is_ready";
    /**
     * Unlike the other event names this one has no adsdk_ prefix; statsAdImpression sends it with
     * currency and value fields.
     */
    private final static String EVENT_AD_IMPRESSION = "ad_impression";
    private final static String EVENT_MEDIATION_RECEIVED = "adsdk_mediation_callback_received";

    // ad error
    private final static String EVENT_AD_REQUEST = "adsdk_ad_request";
    /**
     * Fill and fill-error events are only forwarded when the placement's isSampleChoose() is true.
     */
    private final static String EVENT_AD_FILL = "adsdk_ad_fill";
    private final static String EVENT_AD_FILL_ERROR = "adsdk_ad_fill_error";

    // bid
    private final static String EVENT_BID_REQUEST = "adsdk_ad_bid_request";
    private final static String EVENT_BID_FILL = "adsdk_ad_bid_fill";

    // config
    private final static String EVENT_CONFIG_UPDATE_ERROR = "adsdk_config_update_error";
    private final static String EVENT_CONFIG_PRICE_GET_ERROR = "adsdk_price_get_error";
    /**
     * Used by statsUacGetError, which sends the same attribute set as statsConfigUpdateError under
     * this different name.
     */
    private final static String EVENT_CONFIG_UAC_GET_ERROR = "adsdk_uac_get_error";


    // core init
    private final static String EVENT_CORE_INIT = "adsdk_core_init";
    /**
     * Attributes specific to the core init event, filled from PackageUtils, SampleUtils and
     * StatsIdStore.
     */
    private final static String ATTR_COUNTRY = "country";
    private final static String ATTR_AD_SESSION_ID_AFTER_INIT = "ad_session_id";
    private final static String ATTR_SAMPLE_NUMBER = "sample_number";
    private final static String ATTR_RAM = "RAM";

    // core init error
    private final static String EVENT_CORE_INIT_ERROR = "adsdk_core_init_error";
    /**
     * Attributes of the core init error event, most of them read from the InitParameter held by
     * AdConfigManager.
     */
    private final static String ATTR_ADVERTISING_ID = "advertising_id";
    private final static String ATTR_OS_VERSION = "os_version";
    private final static String ATTR_VERSION_NAME = "version_name";
    private final static String ATTR_CAMPAIGN_ID = "campaign_id";
    private final static String ATTR_MEDIA_SOURCE = "media_source";
    private final static String ATTR_DEVICE = "device";
    private final static String ATTR_LIVING_DAY = "living_day";


    /**
     * Single sink for every event; while it is null, statsEvent returns at once, so events
     * reported before setEventListener are lost rather than queued.
     */
    private static IEventListener sEventListener;


    /**
     * 核心初始化成功
     */
    public static void statsCoreInit() {
        // Every lookup below is inside this try, so a failure in DataRepository, StatsIdStore or
        // PackageUtils prints a stack trace and skips the event instead of throwing to the caller.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            // The SDK version is written as the same string literal in each method, so changing it
            // means editing every occurrence.
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_AD_SESSION_ID_AFTER_INIT, StatsIdStore.get().getSid());
            // Country comes from the SIM via PackageUtils, using the application context held by
            // AppStatus.
            bundle.putString(ATTR_COUNTRY, PackageUtils.getSimCountry(AppStatus.getInstance().getApplication()));
            // The sample number from SampleUtils is stored as an int, unlike the string attributes
            // around it.
            bundle.putInt(ATTR_SAMPLE_NUMBER, SampleUtils.getRandomNumberForSample());
            // Device RAM is stored as a double under the uppercase key.
            bundle.putDouble(ATTR_RAM, PackageUtils.getDeviceRAM(AppStatus.getInstance().getApplication()));

            Stats.statsEvent(EVENT_CORE_INIT, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 核心初始化失败
     */
    public static void statsCoreInitError(int errorCode, String errorMessage) {
        // If AdConfigManager has no InitParameter yet, the NullPointerException from its getters
        // is caught below and no error event is sent.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_AD_SESSION_ID_AFTER_INIT, StatsIdStore.get().getSid());

            InitParameter initParameter = AdConfigManager.getInstance().getInitParameter();

            bundle.putString(ATTR_COUNTRY, initParameter.getCountry());
            bundle.putString(ATTR_ADVERTISING_ID, initParameter.getAdvertisingId());
            bundle.putDouble("ram", initParameter.getRam());
            // OS version is stored as a double, so getOsVersion must return a numeric value.
            bundle.putDouble(ATTR_OS_VERSION, initParameter.getOsVersion());
            bundle.putString(ATTR_VERSION_NAME, initParameter.getVersionName());
            bundle.putString(ATTR_CAMPAIGN_ID, initParameter.getCampaignId());
            bundle.putString(ATTR_MEDIA_SOURCE, initParameter.getMediaSource());
            bundle.putString(ATTR_DEVICE, initParameter.getDevice());
            // Living days come from DataRepository, not from InitParameter, and are sent as a
            // double.
            bundle.putDouble(ATTR_LIVING_DAY, DataRepository.get().getLivingDays());
            bundle.putInt(ATTR_SAMPLE_NUMBER, SampleUtils.getRandomNumberForSample());


            // The int code is turned into a String so that error_code has the same type as in the
            // other error events, which receive String codes.
            bundle.putString(ATTR_ERROR_CODE, String.valueOf(errorCode));
            bundle.putString(ATTR_ERROR_MESSAGE, errorMessage);

            Stats.statsEvent(EVENT_CORE_INIT_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 配置更新失败
     */
    public static void statsConfigUpdateError(String errorCode, String errorMessage) {
        // The error code arrives already as a String and is passed through unchanged.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_ERROR_CODE, errorCode);
            bundle.putString(ATTR_ERROR_MESSAGE, errorMessage);

            Stats.statsEvent(EVENT_CONFIG_UPDATE_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * UAC 失败
     */
    public static void statsUacGetError(String errorCode, String errorMessage) {
        // Same attribute set as statsConfigUpdateError; only the event name differs.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_ERROR_CODE, errorCode);
            bundle.putString(ATTR_ERROR_MESSAGE, errorMessage);

            Stats.statsEvent(EVENT_CONFIG_UAC_GET_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * adapter 初始化失败
     */
    public static void statsAdapterInitError(String primaryNetwork, String errorCode, String errorMessage) {
        // The primary network is supplied by the caller here instead of being looked up from an
        // AdUnit.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_PRIMARY_NETWORK, primaryNetwork);
            bundle.putString(ATTR_ERROR_CODE, errorCode);
            bundle.putString(ATTR_ERROR_MESSAGE, errorMessage);

            Stats.statsEvent(EVENT_ADAPTER_INIT_ERROR, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * 请求廣告
     */
    public static void statsNetworkRequest(String adUnitId, String requestId) {
        // Fields are added to the bundle only after the ad unit is found, so an unknown id
        // produces neither a log entry nor an event.
        try {
            Bundle bundle = new Bundle();

            // Unknown ad unit ids are logged with Log.e and the method returns without sending
            // anything.
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            // The placement of the ad unit decides, through isSampleChoose(), whether this request
            // reaches the listener.
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());

            // Not sampled: the bundle is logged under the not-sent tag when
            // BaseMinovexAd.isShowLog() is true, and nothing reaches the listener.
            if (!placementAdUnit.isSampleChoose()) {
                if (BaseMinovexAd.isShowLog()) {
                    bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
                    bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
                    bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
                    bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
                    bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
                    bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
                    bundle.putString(ATTR_AD_REQUEST_ID, requestId);
                    // The floor_price key carries the ad unit's getEcpm() value, alongside its
                    // current high price.
                    bundle.putDouble("floor_price", adUnit.getEcpm());
                    bundle.putDouble("current_high_price", adUnit.getCurrentHighPrice());
                    logEvent(EVENT_AD_REQUEST, bundle, false);
                }
                return;
            }

            // Sampled path: the same fields as the logged-only branch, sent through statsEvent,
            // which logs them under the sent tag itself when logging is on.
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            bundle.putDouble("floor_price", adUnit.getEcpm());
            bundle.putDouble("current_high_price", adUnit.getCurrentHighPrice());
            Stats.statsEvent(EVENT_AD_REQUEST, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 填充成功
     */
    public static void statsADFill(String adUnitId, String requestId, long duration, Bundle extras) {
        // extras is copied into the new bundle before the SDK attributes are put, so any
        // same-named key from extras is overwritten; for example an extras "duration" is replaced
        // by the duration argument.
        try {


            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);

            // The sampling flag of the ad unit's placement splits this method into a log-only path
            // and a send path.
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());

            if (!placementAdUnit.isSampleChoose()) {
                // Unsampled fills are only logged, and only when LogUtil logging is enabled.
                if (LogUtil.isShowLog()) {
                    Bundle bundle = new Bundle();
                    bundle.putAll(extras);

                    bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
                    bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
                    bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
                    bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
                    bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
                    bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
                    bundle.putString(ATTR_AD_REQUEST_ID, requestId);
                    // The long duration is widened to a double, matching the type used by the
                    // other duration attributes.
                    bundle.putDouble(ATTR_DURATION, duration);
                    logEvent(EVENT_AD_FILL, bundle, false);
                }
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putAll(extras);

            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            bundle.putDouble(ATTR_DURATION, duration);
            Stats.statsEvent(EVENT_AD_FILL, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 填充失败
     */
    public static void statsADFillError(String adUnitId, String requestId, AdError error, long duration) {
        // Fill errors do not merge caller extras; error details come only from the AdError
        // argument.
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());

            // Two cases skip sending: an unsampled placement, or an error equal to AdError.NoFill.
            // For example, a NoFill on a sampled placement is still only logged, never forwarded.
            if (!placementAdUnit.isSampleChoose() || error == AdError.NoFill) {
                if (BaseMinovexAd.isShowLog()) {
                    Bundle bundle = new Bundle();

                    bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
                    bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
                    bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
                    bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
                    bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
                    bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
                    bundle.putString(ATTR_AD_REQUEST_ID, requestId);
                    bundle.putDouble(ATTR_DURATION, duration);
                    // Concatenating with an empty string turns the numeric code into the String
                    // form used for error_code.
                    bundle.putString(ATTR_ERROR_CODE, error.getCode() + "");
                    // The message is the AdError's getErrorMessageForFirebase() text, not a
                    // caller-supplied string.
                    bundle.putString(ATTR_ERROR_MESSAGE, error.getErrorMessageForFirebase());
                    logEvent(EVENT_AD_FILL_ERROR, bundle, false);
                }
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            bundle.putDouble(ATTR_DURATION, duration);
            bundle.putString(ATTR_ERROR_CODE, error.getCode() + "");
            bundle.putString(ATTR_ERROR_MESSAGE, error.getErrorMessageForFirebase());

            Stats.statsEvent(EVENT_AD_FILL_ERROR, bundle);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Every show of a known ad unit is sent when a listener is set; there is no sampling check
     * here.
     */
    public static void statsADShow(String adUnitId, String requestId) {
        try {

            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            // Position is read first because the show id is looked up by placement and position
            // together.
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));

            Stats.statsEvent(EVENT_AD_SHOW, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Like statsADShow, except that caller extras are merged first and may be overwritten by the
     * standard attributes.
     */
    public static void statsADShowCallBackReceived(String adUnitId, String requestId, Bundle extras) {
        try {

            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));

            Stats.statsEvent(EVENT_AD_SHOW_RECEIVED, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Click events carry the same show id as the show they belong to, because both are read from
     * StatsIdStore by placement and position.
     */
    public static void statsADClick(String adUnitId, String requestId, Bundle extras) {
        try {
            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));

            Stats.statsEvent(EVENT_AD_CLICK, bundle);


        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Besides the standard show attributes, a close event adds how long the ad was on screen.
     */
    public static void statsADClose(String adUnitId, String requestId, Bundle extras) {
        try {

            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));

            // StatsIdStore returns -1 when no show time was stored for this ad unit, and duration
            // then stays -1. For example, a show stored at 1,000,000 ms and a close at 1,012,500
            // ms give 12500.0.
            long showT = StatsIdStore.get().getShowTimestamp(adUnitId);
            double duration = -1;
            if (showT != -1) {
                duration = System.currentTimeMillis() - showT;
            }
            bundle.putDouble(ATTR_DURATION, duration);

            Stats.statsEvent(EVENT_AD_CLOSE, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * No error argument is taken; apart from the standard show attributes, only what the caller
     * puts in extras describes the failure.
     */
    public static void statsADShowError(String adUnitId, String requestId, Bundle extras) {
        try {

            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));

            Stats.statsEvent(EVENT_AD_SHOW_ERROR, bundle);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Reward callbacks are tied to the current show through the same position and show id lookup
     * as the other show events.
     */
    public static void statsADRewardCallbackReceived(String adUnitId, String requestId, Bundle extras) {
        try {

            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));

            Stats.statsEvent(EVENT_AD_REWARD_RECEIVED, bundle);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * banner duration
     */
    public static void statsBannerDuration(String placement, double duration) {
        // Keyed by placement only, with no ad unit lookup, so network, ad unit and request id are
        // absent; the caller supplies the duration.
        try {

            Bundle bundle = new Bundle();

            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PLACEMENT, placement);
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            String position = StatsIdStore.get().getPosition(placement);
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(placement, position));
            bundle.putDouble(ATTR_DURATION, duration);
            Stats.statsEvent(EVENT_BANNER_DURATION, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * placement_type is always written as "banner", whatever placement is passed.
     */
    public static void statsAdShowTiming(String placement) {
        try {

            Bundle bundle = new Bundle();

            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PLACEMENT, placement);
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            String position = StatsIdStore.get().getPosition(placement);
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(placement, position));
            bundle.putString("placement_type", "banner");
            Stats.statsEvent(EVENT_SHOW_TIMING, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * The ad unit is looked up only when isReady is true; a not-ready report therefore never fails
     * on the lookup and uses "void" placeholders.
     */
    public static void statsADReady(String placement, String adUnitId, boolean isReady) {
        try {

            AdUnit adUnit = null;

            if (isReady) {
                adUnit = DataRepository.get().getAdUnit(adUnitId);
            }
            // 如果是ready 却找不到对应的adunit 就发出错误提示
            if (isReady && adUnit == null) {
                Log.e(TAG, "stats ad ready error ad unit not find  :" + adUnitId);
                return;
            }


            Bundle bundle = new Bundle();
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit != null ? adUnit.getPlatform().getName() : "void");
            // The unit id is read back from the found AdUnit rather than from the adUnitId
            // argument.
            bundle.putString(ATTR_AD_UNIT_ID, adUnit != null ? adUnit.getAdUnitId() : "void");
            bundle.putString(ATTR_PLACEMENT, placement);
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            // There is no request id argument, so it comes from the request id that StatsIdStore
            // keeps for this ad unit.
            bundle.putString(ATTR_AD_REQUEST_ID, adUnit != null ? StatsIdStore.get().getRequestId(adUnit.getAdUnitId()) : "void");
            String position = StatsIdStore.get().getPosition(placement);
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(placement, position));
            bundle.putString("ready_status", isReady ? "ready" : "not_ready");
            Stats.statsEvent(EVENT_AD_READY, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Mediation callbacks merge caller extras like the other show events and also guarantee a
     * secondary ad unit id.
     */
    public static void statsMediationCallbackReceived(String adUnitId, String requestId, Bundle extras) {
        try {

            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + adUnitId);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putAll(extras);
            bundle.putString(ATTR_CONFIG_ID, DataRepository.get().getConfigId());
            bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
            bundle.putString(ATTR_PRIMARY_NETWORK, adUnit.getPlatform().getName());
            bundle.putString(ATTR_AD_UNIT_ID, adUnitId);
            bundle.putString(ATTR_PLACEMENT, adUnit.getPlacementId());
            bundle.putString(ATTR_AD_SESSION_ID, StatsIdStore.get().getSid());
            bundle.putString(ATTR_AD_REQUEST_ID, requestId);
            String position = StatsIdStore.get().getPosition(adUnit.getPlacementId());
            bundle.putString("position", position);
            bundle.putString(ATTR_AD_SHOW_ID, StatsIdStore.get().getShowId(adUnit.getPlacementId(), position));

            // When extras did not provide secondary_ad_unit_id, the "void" default keeps the key
            // present in every mediation event.
            if (!bundle.containsKey("secondary_ad_unit_id")) {
                bundle.putString("secondary_ad_unit_id", "void");
            }

            Stats.statsEvent(EVENT_MEDIATION_RECEIVED, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Off by default, so statsAdImpression returns at once until setStatsAdImpression(true) is
     * called.
     */
    private static boolean isStatsAdImpression = false;

    public static void setStatsAdImpression(boolean b) {
        isStatsAdImpression = b;
    }

    /**
     * Unlike the other ad events, this bundle does not include config id, session id or SDK
     * version; it carries only the impression fields below.
     */
    public static void statsAdImpression(String adUnitId, double revenue, Bundle extras) {
        try {
            if (!isStatsAdImpression) {
                return;
            }

            AdUnit adUnit = DataRepository.get().getAdUnit(adUnitId);
            if (adUnit == null) {
                Log.e(TAG, "stats ad impression error ad unit not find  :" + adUnitId);
                return;
            }

            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(adUnit.getPlacementId());
            // A missing placement is logged and skipped, since its id is needed for ad_unit_name.
            if (placementAdUnit == null) {
                Log.e(TAG, "stats ad impression error ad placementAdUnit not find  :" + adUnit.getPlacementId());
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("currency", "USD");
            // Revenue is divided by 1000 before being sent; for example, revenue 2.5 is sent as
            // value 0.0025.
            bundle.putDouble("value", revenue / 1000);
            // ad_platform is always the fixed literal "max".
            bundle.putString("ad_platform", "max");
            // ad_source is read from extras, so a null extras throws here; the exception is caught
            // and no impression is sent.
            bundle.putString("ad_source", extras.getString("secondary_network"));
            bundle.putString("ad_format", adUnit.getAdType().name);
            // ad_unit_name holds the placement id, not the ad unit id.
            bundle.putString("ad_unit_name", placementAdUnit.mPlacementId);

            Stats.statsEvent(EVENT_AD_IMPRESSION, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }


    /**
     * uac 统计
     */
    private final static String EVENT_ADSDK_UAC_LIMIT_PREFIX = "grt_25_adsvalue_";
    /**
     * Both UAC prefixes get a suffix appended at send time to form the full event name.
     */
    private final static String EVENT_ADSDK_UAC_REPEAT_PREFIX = "grt_30_adsvalue_";

    /**
     * 一天一次上报 UAC
     */
    public static void statsUACDayReport(double todayLTV, String sampleNumber, String livingDays, String livingDaysThresHold) {
        // This method has no try/catch, so an exception from DataRepository reaches the caller.
        // The event name is the prefix plus sampleNumber; "7" gives "grt_25_adsvalue_7".
        Bundle bundle = new Bundle();
        // The LTV is sent as a String through concatenation, while statsUACRepeatReport sends its
        // value as a double.
        bundle.putString("ad_ltv", todayLTV + "");
        bundle.putString("currency", "USD");
        bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
        // The key here is "configId", not the "config_id" key used by the SDK and ad events.
        bundle.putString("configId", DataRepository.get().getConfigId());
        bundle.putString("living_days", livingDays);
        bundle.putString("living_days_threshold", livingDaysThresHold);
        Stats.statsEvent(EVENT_ADSDK_UAC_LIMIT_PREFIX + sampleNumber, bundle);
    }

    /**
     * 上报满足规则的 UAC，事件名按 ecpmPremium 区分
     */
    public static void statsUACRepeatReport(double ecpmPremium, double ltv) {
        // The event name suffix is ecpmPremium times 10000, truncated to an int; 0.25 gives 2500,
        // so the event is "grt_30_adsvalue_2500".
        Bundle bundle = new Bundle();
        bundle.putDouble("value", ltv);
        bundle.putString("currency", "USD");
        bundle.putString("configId", DataRepository.get().getConfigId());
        bundle.putString(ATTR_SDK_VERSION, "4.5.1.6");
        Stats.statsEvent(EVENT_ADSDK_UAC_REPEAT_PREFIX + (int) (ecpmPremium * 10000), bundle);
    }


    /**
     * Replaces any earlier listener; passing null stops all further delivery, since statsEvent
     * checks for null first.
     */
    public static void setEventListener(IEventListener listener) {
        sEventListener = listener;
    }

    /**
     * Logging runs on the caller's thread, but sendEvent runs later on the executor with this same
     * Bundle object, so the bundle must not be changed after this call.
     */
    private static void statsEvent(final String event, final Bundle bundle) {
        if (sEventListener == null) {
            return;
        }

        if (LogUtil.isShowLog()) {
            logEvent(event, bundle, true);
        }

        // sEventListener is read again inside the task when it runs, not captured at the time of
        // the null check.
        ExecutorUtils.runExecutorService(() -> sEventListener.sendEvent(event, bundle));
    }

    /**
     * Formats the event name, then one line per key as "[ key = value ] --> Type", for example "[
     * duration = 120.0 ] --> Double", in the iteration order of the Bundle's keySet.
     */
    private static void logEvent(String event, Bundle bundle, boolean isSend) {
        StringBuilder str = new StringBuilder();
        str.append(event);
        str.append(":\n");
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            str.append("[ ");
            str.append(key);
            str.append(" = ");
            str.append(bundle.get(key));
            str.append(" ]");

            str.append(" --> ");
            // A null value prints "null" as its type instead of calling getClass on it.
            str.append(bundle.get(key) != null ? bundle.get(key).getClass().getSimpleName() : null);
            str.append("\n");

        }

        // The tag shows whether the event went to the listener: statsEvent passes true, and the
        // unsampled branches pass false.
        LogUtil.i(isSend ? "ADEVENT_REAL_SEND" : "ADEVENT_NOT_SEND", str.toString());
    }
}
