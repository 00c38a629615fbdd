/*
 * Gathers fixed values for an event-upload component: three endpoint URLs for debug, test and
 * production traffic, HTTP status codes, timing intervals, worker-thread names, and the preference
 * file name with its keys. Nothing here is computed at runtime, so changing a value changes
 * behaviour only where it is read.
 */
package com.drarania.learningsanalyze;

public class Constant {

    public static final String HTTP_REQUEST_BASE_URL_DEV = "https://api.events.example/v1/debug-event";
    public static final String HTTP_REQUEST_BASE_URL_TEST = "http://test.events.example:8000/v1/event";
    public static final String HTTP_REQUEST_BASE_URL_ONLINE = "https://api.events.example/v1/event";

    /**
     * These are the standard HTTP meanings: 200 OK, 500 Internal Server Error, 429 Too Many
     * Requests, 413 Payload Too Large, 401 Unauthorized and 400 Bad Request.
     */
    public static final int RESPONSE_CODE_SUCCESS = 200;
    public static final int RESPONSE_CODE_SERVER_EXCEPTION = 500;
    public static final int RESPONSE_CODE_BUSY = 429;
    public static final int RESPONSE_CODE_EXCEEDED = 413;
    public static final int RESPONSE_CODE_SIGNATURE_ERROR = 401;
    public static final int RESPONSE_CODE_PARAMETER_ERROR = 400;

    /**
     * These values are milliseconds. For example, 15*1000 is 15000, or 15 seconds. The debug-view
     * value is 1 second, the page-change delay is 10 seconds and the background-front delay is 300
     * ms.
     */
    public static final long AUTO_UPLOAD_HISTORY_INTERVAL = 15*1000;
    public static final long AUTO_UPLOAD_NEWEST_INTERVAL = 15*1000;
    public static final long AUTO_UPLOAD_INTERVAL_IN_DEBUG_VIEW = 1000;
    public static final long UPLOAD_EVENTS_DELAY_WHEN_PAGE_CHANGE = 10000;
    public static final long UPLOAD_NEWEST_EVENTS_DELAY_WHEN_BACKGROUND_FRONT = 300;

    /**
     * These names label the worker threads, so they show up in thread dumps.
     */
    public static final String THREAD_NAME_WORK_HANDLER = "learnings_analyze_work_handler";
    public static final String THREAD_NAME_HTTP_TASK = "learnings_analyze_upload_task";
    public static final String THREAD_NAME_SAVE_DATA_TASK = "learnings_analyze_save_data_task";

    public static final String PREFERENCE_NAME_L_ANALYZE = "learnings_analyze";
    public static final String KEY_LEARNINGS_ID = "key_learningsId";
    public static final String PREFERENCE_KEY_USER_PSEUDO_ID = "key_userPseudoId";
    public static final String PREFERENCE_KEY_MEDIA_SOURCE = "key_mediaSource";
    public static final String PREFERENCE_KEY_CAMPAIGN_ID = "key_campaignId";
    public static final String PREFERENCE_KEY_CAMPAIGN_NAME = "key_campaignName";
    public static final String PREFERENCE_KEY_AF_STATUS = "key_af_status";
    public static final String PREFERENCE_KEY_LUID = "key_luid";
    public static final String PREFERENCE_KEY_USER_ADVERTISING_ID = "key_advertising_id";
    public static final String PREFERENCE_KEY_USER_IS_LIMIT_TRACKING = "key_is_limit_tracking";

    public static final String UNSET = "unset";

}
