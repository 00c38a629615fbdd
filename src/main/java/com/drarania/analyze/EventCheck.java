/*
 * Validates analytics events and user properties, and normalizes event parameters before sending.
 * checkParams enforces name and parameter rules only while debug logging is on. Every failure goes
 * through tryThrowException, which either throws or logs depending on the logging and dev-mode
 * flags. resetBundle rewrites an event's bundle in place: it truncates long strings and turns Long
 * values into doubles. The send*Error helpers fill a bundle describing a failure and pass it to
 * sendEvent, which sends an event named event_error to Firebase; checkParams lets that name
 * through without checking it.
 */
package com.drarania.analyze;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.analyze.event.Event;
import com.drarania.analyze.platform.AnalyzePlatform;
import com.drarania.analyze.util.AnalyzeLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Description:  event校验
 */
public class EventCheck {

    /**
     * Names and parameter keys pass when their length is 2 to 40 inclusive, so a 40-character name
     * passes and a 41-character one fails.
     */
    private final static int MIN_EVENT_NAME_LENGTH = 2;
    private final static int MAX_EVENT_NAME_LENGTH = 40;
    /**
     * A bundle may hold 25 pairs; 26 is rejected by checkParams.
     */
    private final static int MAX_PARAMS_SIZE = 25;
    /**
     * checkParams does not reject longer string values; resetBundle truncates them to this length.
     */
    private final static int MAX_PARAMS_VALUE_LENGTH = 100;

    /**
     * matches() tests the whole string, so the first character must be a letter and the rest
     * letters, digits or underscores: "a_1" passes, while "1abc" and "a-b" fail.
     */
    private final static Pattern KEY_REGEX = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*");

    //埋点命名错误的事件
    private static final String EVENT_ERROR_NAME = "event_error";


    /**
     * 参数和名字校验
     * @param event 事件
     * @return true 校验通过
     */
    protected static boolean checkParams(Event event) {
        // With debug logging off, no check runs and every event passes.
        if (!AnalyzeLog.showDebugLog()) {
            return true;
        }

        //校验事件的参数
        final String eventName = event.getName();

        // Error reports built by sendEvent use this name, so they skip the checks.
        if (EVENT_ERROR_NAME.equals(eventName)) {
            return true;
        }

        if (TextUtils.isEmpty(eventName)) {
            tryThrowException("The name cannot be empty");
            // Debug logging is on at this point, so the method returns false when
            // tryThrowException logs instead of throwing (dev mode). The same holds for each later
            // failure return.
            return !AnalyzeLog.showDebugLog();
        }
        if (eventName.length() < MIN_EVENT_NAME_LENGTH || eventName.length() > MAX_EVENT_NAME_LENGTH) {
            tryThrowException("The event name length must be between [" + MIN_EVENT_NAME_LENGTH + "," + MAX_EVENT_NAME_LENGTH + "). error event name:" + eventName);
            return !AnalyzeLog.showDebugLog();
        }

        if (!KEY_REGEX.matcher(eventName).matches()) {
            tryThrowException("The event name starts with a letter and can contain only letters and numbers and underscores. error event name:" + eventName);
            return !AnalyzeLog.showDebugLog();
        }

        final Bundle bundle = event.getBundle();

        // An event without parameters is valid.
        if (bundle == null || bundle.size() == 0) {
            return true;
        }
        if (bundle.size() > MAX_PARAMS_SIZE) {
            tryThrowException("The maximum number of parameters is " + MAX_PARAMS_SIZE + " pairs. error event name:" + eventName);
            return !AnalyzeLog.showDebugLog();
        }

        // The loop returns at the first bad key, so at most one key error is reported per event.
        final Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            final String key = it.next();
            if (key.length() < MIN_EVENT_NAME_LENGTH || key.length() > MAX_EVENT_NAME_LENGTH) {
                tryThrowException("The event parameter key length must be between [" + MIN_EVENT_NAME_LENGTH + "," + MAX_EVENT_NAME_LENGTH + "). event name:" + eventName + " error key:" + key);
                return !AnalyzeLog.showDebugLog();
            }
            if (!KEY_REGEX.matcher(key).matches()) {
                tryThrowException("The event key starts with a letter and can contain only letters and numbers and underscores. event name:" + eventName + " error key:" + key);
                return !AnalyzeLog.showDebugLog();
            }
            final Object param = bundle.get(key);
            // Null values pass. Only String, Integer, Double and Float are accepted, so Long,
            // Boolean or a nested Bundle is rejected here.
            if (param != null && !(param instanceof String || param instanceof Integer || param instanceof Double || param instanceof Float)) {
                tryThrowException("The parameter value must in String、double、int、float. event name:" + eventName + " error key:" + key);
                return !AnalyzeLog.showDebugLog();
            }
        }
        return true;
    }


    /**
     * 埋点超出最大长度，进行截取；Long类型的参数转为double
     *
     * @param event 事件
     */
    public static void resetBundle(Event event) {
        // A null event, a null bundle or an empty bundle leaves nothing to change.
        if (event == null){
            return;
        }
        final Bundle bundle = event.getBundle();
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        // The maps are created only when a change is needed. The updates are collected here and
        // written after the loop, so the bundle is not changed while its key set is being
        // iterated.
        Map<String, Long> longObjMap = null;
        Map<String, String> newStrObjMap = null;

        final Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            final String key = it.next();
            Object paramObj = bundle.get(key);

            if (paramObj == null) {
                continue;
            }
            if (paramObj instanceof String && ((String) paramObj).length() > MAX_PARAMS_VALUE_LENGTH) {
                // A 150-character value keeps characters 0 to 99.
                final String newStrObj = paramObj.toString().substring(0, MAX_PARAMS_VALUE_LENGTH);
                if (newStrObjMap == null) {
                    newStrObjMap = new HashMap<>();
                }
                newStrObjMap.put(key, newStrObj);
            }else if (paramObj instanceof Long){
                if (longObjMap == null){
                    longObjMap = new HashMap<>();
                }
                longObjMap.put(key,(Long)paramObj);
            }
        }
        if (newStrObjMap != null && !newStrObjMap.isEmpty()) {
            for (Map.Entry<String, String> entry : newStrObjMap.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        if (longObjMap != null && !longObjMap.isEmpty()) {
            for (Map.Entry<String, Long> entry : longObjMap.entrySet()) {
                // The Long is unboxed and widened to double, and the result replaces it under the
                // same key, so 5L becomes 5.0. Values beyond 2^53 can lose precision.
                bundle.putDouble(entry.getKey(), (entry.getValue()));
            }
        }
    }


    /**
     * 对用户属性校验
     *
     * @param size  用户属性大小
     * @param key   属性的key
     * @param value 属性的value
     */
    public static void checkUserProperty(int size, String key, String value) {
        // The checks are independent. When logging instead of throwing, every failing rule logs
        // its message; when throwing, the first failing rule ends the method. A 24-character key
        // passes and a 25-character key fails.
        if (key.length() > 24) {
            tryThrowException("Firebase user attribute names have a maximum length of 24!!!!");
        }
        if (!KEY_REGEX.matcher(key).matches()) {
            tryThrowException("The user property key starts with a letter and can contain only letters and numbers and underscores. error key:" + key);
        }
        // A null or empty value skips the length check.
        if (!TextUtils.isEmpty(value) && value.length() > 36) {
            tryThrowException("Firebase user attribute values have a maximum length of 36!!!!");
        }
        // size is the count given by the caller: 25 is allowed and 26 is flagged.
        if (size > 25) {
            tryThrowException("Firebase supports a maximum of 25 user attributes!!!!");
        }
    }


    /**
     * 满足抛出异常的条件，之抛出异常
     * 不满足异常的条件，打印错误日志
     *
     * @param msg 错误日志内容
     */
    protected static void tryThrowException(String msg) {
        // The method throws only when debug logging is on and devMode is off; otherwise it logs at
        // error level. Callers such as checkParams choose their own return value after this call.
        if (AnalyzeLog.showDebugLog() && !AnalyzeLog.devMode) {
            throw new IllegalArgumentException(msg);
        } else {
            Log.e("AnalyzeLog", msg);
        }
    }


    /**
     * 报错的事件名字过长
     *
     * @param eventName 事件名
     */
    @Deprecated
    private static void sendNameError(String eventName, String reason) {
        Bundle bundle = new Bundle();
        // error_type, error_name, error_reason and params_name make up the report layout that all
        // error helpers share.
        bundle.putString("error_type", "event");
        if (TextUtils.isEmpty(eventName)) {
            bundle.putString("error_name", "name_is_empty");
        } else {
            bundle.putString("error_name", eventName.substring(0, MAX_EVENT_NAME_LENGTH));
        }
        bundle.putString("error_reason", reason);
        bundle.putString("params_name", "unknown");
        sendEvent(bundle);
    }


    /**
     * 错误的参数数量大小
     *
     * @param eventName 事件名
     */
    @Deprecated
    private static void sendBundleSizeError(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", "event");
        bundle.putString("error_name", eventName);
        bundle.putString("error_reason", "params_count_too_long");
        bundle.putString("params_name", "unknown");
        sendEvent(bundle);
    }

    /**
     * 空的不允许有参数的事件
     *
     * @param eventName 事件名
     */
    @Deprecated
    private static void sendBundleSizeEmptyError(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", "event");
        bundle.putString("error_name", eventName);
        bundle.putString("error_reason", "params_count_is_empty");
        bundle.putString("params_name", "unknown");
        sendEvent(bundle);
    }

    /**
     * 明细错误
     *
     * @param eventName  事件名
     * @param reason     错误原因
     * @param paramsName 那些参数名有问题
     */
    @Deprecated
    private static void sendParamsError(String eventName, String paramsName, String reason) {
        if (TextUtils.isEmpty(eventName)) {
            eventName = "unknown";
        }
        if (TextUtils.isEmpty(paramsName)) {
            eventName = "unknown";
        }

        final Bundle bundle = new Bundle();
        bundle.putString("error_type", "event");
        bundle.putString("error_name", eventName);
        bundle.putString("error_reason", reason);
        bundle.putString("params_name", paramsName);
        sendEvent(bundle);
    }

    /**
     * <p>
     * 错误的用户属性，上报到firebase
     * </p>
     *
     * @param key    用户属性名字
     * @param reason 错误原因
     */
    @Deprecated
    protected static void sendUserPropertiesError(String key, String reason) {
        // The report is sent with "unknown" as params_name.
        sendUserPropertiesError(key, reason, "unknown");
    }

    /**
     * <p>
     * 错误的用户属性，上报到firebase
     * </p>
     *
     * @param key    用户属性名字
     * @param reason 错误原因
     */
    protected static void sendUserPropertiesError(String key, String reason, String name) {
        // A null or empty key is reported as "unknown".
        if (TextUtils.isEmpty(key)) {
            key = "unknown";
        }
        final Bundle bundle = new Bundle();
        bundle.putString("error_type", "user_properties");
        bundle.putString("error_name", key);
        bundle.putString("error_reason", reason);
        bundle.putString("params_name", name);
        sendEvent(bundle);
    }

    private static void sendEvent(Bundle bundle) {
        // The report is built like any other event but targets only FIREBASE, and it goes out
        // through Event.send, which is AnalyzeManager.sendEvent.
        new Event.Builder(EVENT_ERROR_NAME)
                .setBundle(bundle)
                .setPlatform(AnalyzePlatform.FIREBASE)
                .build().send();
    }

}
