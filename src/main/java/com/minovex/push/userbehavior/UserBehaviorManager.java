/*
 * Reports a user's last activity time to the hermes track endpoint and mirrors the same fields to
 * PushEvent.lxtrackHermes. request() validates the data, then hands the JSON build and the
 * blocking POST to UserBehaviorRequestWork.run. Any null body, non-2xx status or exception calls
 * retryRequest. Retries are scheduled on a main-looper Handler with exponentially growing delays
 * and a budget of five. Only requestForLuidChange resets that budget, and it also cancels pending
 * retries.
 */
package com.minovex.push.userbehavior;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.minovex.push.PushSdk;
import com.minovex.push.analyze.PushEvent;
import com.minovex.push.data.RequestData;
import com.minovex.push.https.HttpsFixUtil;
import com.minovex.push.request.RequestRemote;
import com.minovex.push.util.PushLogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class UserBehaviorManager {
    /**
     * A success does not reset the count, so five retries are shared by all requests until
     * requestForLuidChange resets it.
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * The delay is BASE_RETRY_TIME to the power of the retry index, in seconds: 2, 4, 8, 16, then
     * 32, about 62 seconds in all.
     */
    private static final int BASE_RETRY_TIME = 2;

    private int mRetryTimeIndex = 0;
    private int mRetryCount = 0;
    private static volatile UserBehaviorManager sUserBehaviorManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient mOkHttpClient;

    private UserBehaviorManager() {
        //如果debug模式打印接口请求日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        if (PushSdk.isDebug()) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        //新建连接
        mOkHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(loggingInterceptor)
                //失败重连
                .retryOnConnectionFailure(true)
                //连接超时时间
                .connectTimeout(10, TimeUnit.SECONDS)
                //读取时间
                .readTimeout(10, TimeUnit.SECONDS)
                //写入时间
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static UserBehaviorManager getInstance() {
        if (sUserBehaviorManager == null) {
            synchronized (UserBehaviorManager.class) {
                if (sUserBehaviorManager == null) {
                    sUserBehaviorManager = new UserBehaviorManager();
                }
            }
        }
        return sUserBehaviorManager;
    }

    public void requestForLuidChange(RequestData data) {
        PushLogUtil.log("user behavior request for luid change");
        // Drops every pending retry check and delayed re-request on the main handler; a request
        // already handed off can still fail and schedule a retry afterwards.
        mHandler.removeCallbacksAndMessages(null);
        mRetryTimeIndex = 0;
        mRetryCount = 0;
        request(data);
    }

    public void request(RequestData data) {
        PushLogUtil.log("user behavior request start");
        if (data == null) {
            PushLogUtil.log("user behavior request fail request data is null");
            return;
        }
        if (TextUtils.isEmpty(data.getLuid())) {
            PushLogUtil.log("user behavior request fail, luid is empty");
            return;
        }

        UserBehaviorRequestWork.run(() -> {
            JSONObject jsonRequestBody = new JSONObject();
            try {
                // 秒级时间戳
                int reqts = (int) (System.currentTimeMillis() / 1000);
                jsonRequestBody.put("scope", "hermes");
                jsonRequestBody.put("type", "last_activity");
                jsonRequestBody.put("production_id", data.getProductionId());
                jsonRequestBody.put("luid", data.getLuid());
                jsonRequestBody.put("last_activity_time", reqts);

                // The Bundle repeats the JSON fields for the analytics event; it is built after
                // the JSON, so an exception there skips the event but the request is still sent.
                Bundle bundle = new Bundle();
                bundle.putString("scope", "hermes");
                bundle.putString("type", "last_activity");
                bundle.putString("production_id", data.getProductionId());
                bundle.putString("luid", data.getLuid());
                bundle.putInt("last_activity_time", reqts);
                PushEvent.lxtrackHermes(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String originJson = jsonRequestBody.toString();
            MediaType mediaType = MediaType.parse(RequestRemote.MEDIA_TYPE_JSON);
            RequestBody requestBody = RequestBody.create(mediaType, originJson);

            // Unlike token registration, this call carries no signing headers; a null sdk version
            // makes addHeader throw outside both try blocks.
            Request request = new Request.Builder().post(requestBody)
                    .addHeader("sdk_version", data.getSdkVersion())
                    .addHeader(RequestRemote.PARAMS_KEY_USER_AGENT, "android/" + android.os.Build.VERSION.SDK_INT + " " + data.getPackageName() + "/" + data.getAppVersion())
                    .url(RequestRemote.RELEASE_HOST + "/track/v1/push-received")
                    .build();
            try {
                // A blocking call bounded by the 10-second connect, read and write timeouts set in
                // the constructor.
                Response response = mOkHttpClient.newCall(request).execute();
                ResponseBody body = response.body();
                if (body == null) {
                    PushLogUtil.log("user behavior request fail : body is null");
                    retryRequest(data);
                    return;
                }
                if (response.isSuccessful()) {
                    PushLogUtil.log("user behavior request successful :" + body.string());
                } else {
                    PushLogUtil.log("user behavior request fail :" + body.string());
                    retryRequest(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PushLogUtil.log("user behavior request error :" + e.getMessage());
                retryRequest(data);
            }
        });
    }

    private void retryRequest(RequestData data) {
        // The limit check is posted first, so hitting the limit schedules nothing; e.g. after five
        // retries mRetryCount is 5 and the next failure is only logged.
        mHandler.post(() -> {
            if (mRetryCount >= MAX_RETRY_COUNT) {
                PushLogUtil.log("user behavior retryRequest skip , retry count has been max retry count");
                return;
            }
            mRetryCount++;
            mHandler.postDelayed(() -> {
                PushLogUtil.log("user behavior retryRequest");
                request(data);
            }, (int) Math.pow(BASE_RETRY_TIME, ++mRetryTimeIndex) * 1000);
        });
    }

}
