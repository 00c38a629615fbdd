/*
 * Starts the push side once per process: it gathers device and manifest settings into a
 * RequestData, publishes it through PushSettings, then initialises and registers with PushManager
 * before flagging init done and releasing the token-register and user-behavior tasks. setLuid
 * later reads that same shared RequestData back from PushSettings, so init has to have run first.
 * disablePush and isDebug only forward to other managers.
 */
package com.minovex.push;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.push.data.DataManager;
import com.minovex.push.data.RequestData;
import com.minovex.push.userbehavior.RelyTaskManager;
import com.minovex.push.userbehavior.UserBehaviorManager;

import java.util.Locale;
import java.util.TimeZone;

import pushcore.PushSettings;
import pushservice.PushManager;
import t9.SdkConfig;

/**
 * The push side's entry: the Application starts it (settings from the manifest's meta-data, the
 * rest from the device); the game sets the luid and can disable push through it.
 */
public class PushSdk {
    /**
     * These four keys are read from the application's manifest meta-data, and any key that is
     * absent becomes an empty string.
     */
    public static final String META_PRODUCTION_ID = "minovex_push_production_id";
    public static final String META_API_KEY = "minovex_push_api_key";
    public static final String META_SECRET = "minovex_push_secret";
    public static final String META_SDK_VERSION = "minovex_push_sdk_version";

    private static volatile boolean sInitialized;

    /**
     * Only the first call has any effect. The token register and the user behavior report wait
     * for its end.
     */
    public static void init(Application application) {
        if (sInitialized) {
            return;
        }
        // DataManager's preferences are opened before PushManager starts, since its methods read
        // sp and would throw on a null sp.
        DataManager.getInstance().init(application);
        RequestData requestData = new RequestData();
        Bundle metaData = null;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
            // If getApplicationInfo throws, metaData stays null and the app version stays unset,
            // so every meta key below becomes an empty string.
            requestData.setAppVersion(application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestData.setProductionId(metaString(metaData, META_PRODUCTION_ID));
        requestData.setApiKey(metaString(metaData, META_API_KEY));
        requestData.setSecret(metaString(metaData, META_SECRET));
        requestData.setSdkVersion(metaString(metaData, META_SDK_VERSION));
        requestData.setCountry(Locale.getDefault().getCountry());
        requestData.setLan(Locale.getDefault().getLanguage());
        requestData.setTimeZone(TimeZone.getDefault().getID());
        requestData.setPackageName(application.getPackageName());
        requestData.setPlatform("android");
        PushSettings.getInstance().setRequestData(requestData);

        PushManager.getInstance().init(application);
        PushManager.getInstance().register(requestData);
        // The flag is set only after register returns, so isInitialized stays false while setup
        // runs, and a throw above leaves it false so a later call runs init again.
        sInitialized = true;
        RelyTaskManager.getInstance().markTaskCanDeal(RelyTaskManager.TASK_NAME_TOKEN_REGISTER);
        RelyTaskManager.getInstance().markTaskCanDeal(RelyTaskManager.TASK_NAME_USER_BEHAVIOR);
    }

    private static String metaString(Bundle metaData, String key) {
        // Bundle.get returns whatever type was stored, so a numeric manifest value such as 12345
        // comes back as "12345", while a null bundle or missing key gives "".
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * A new luid is sent to the push server with the token, and the last_activity report goes
     * with it.
     */
    public static void setLuid(String luid) {
        // The work is handed to PushManager.afterInit under the same user-behavior task name that
        // init marks ready at its end.
        PushManager.getInstance().afterInit(RelyTaskManager.TASK_NAME_USER_BEHAVIOR, () -> {
            RequestData requestData = PushSettings.getInstance().getRequestData();
            // An unchanged luid, null against null included, returns without sending, so repeated
            // calls with the same value cost no token register or report.
            if (TextUtils.equals(luid, requestData.getLuid())) {
                return;
            }
            requestData.setLuid(luid);
            PushManager.getInstance().tokenRegister(requestData);
            UserBehaviorManager.getInstance().requestForLuidChange(requestData);
        });
    }

    public static void disablePush() {
        PushManager.getInstance().unregister();
    }

    public static boolean isDebug() {
        return SdkConfig.getInstance().isDebug();
    }
}
