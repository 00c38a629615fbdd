/*
 * Registers the device's push token with the remote hermes service. request() first checks
 * DataManager's enable flag, its change check and a non-empty luid. It then serializes the
 * RequestData fields to JSON, signs that JSON with an MD5 over body, secret and a seconds
 * timestamp, and posts it synchronously to the token_register path. Only a successful response
 * saves the data back through DataManager, and unregister() only clears DataManager's stored sign
 * without any network call. Because the call blocks, request() must run off the Android main
 * thread.
 */
package com.minovex.push.request;

import android.os.Build;
import android.text.TextUtils;

import com.minovex.push.data.DataManager;
import com.minovex.push.data.RequestData;
import com.minovex.push.https.HttpsFixUtil;
import com.minovex.push.util.MD5Util;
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

public class RequestRemote {
    /**
     * PARAMS
     */
    private final boolean debug;

    /**
     * KEY
     */
    public static final String PARAMS_KEY_USER_AGENT = "User-Agent";

    /**
     * HOST
     */
    public static final String RELEASE_HOST = "https://hermes-api.example";
    public static final String DEBUG_HOST = "https://testmatrix.example";

    /**
     * MEDIA TYPE
     */
    public static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * The flag only selects the logging level in request(); the URL is chosen independently of it.
     */
    public RequestRemote(boolean debug) {
        this.debug = debug;
    }

    public void unregister(){
        DataManager.getInstance().clearLocalDataSign();
    }


    public void request(RequestData requestData) {
        if (!DataManager.getInstance().isEnablePush()) {
            PushLogUtil.log("push is disable, skip request");
            return;
        }
        // The enable and change checks run before the luid check, so a missing luid is only logged
        // when push is enabled and the data counts as changed.
        if (!DataManager.getInstance().checkDataChange(requestData)) {
            PushLogUtil.log("data no change skip request");
            return;
        }
        PushLogUtil.log("request remote, request data:" + requestData.toString());

        if (TextUtils.isEmpty(requestData.getLuid())) {
            PushLogUtil.log("request remote, request fail not set luid");
            return;
        }

        /**
         * 如果是debug模式打印接口请求日志
         */
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        // BODY logs the headers and bodies of every call, including the signing headers; NONE logs
        // nothing.
        if (debug) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        /**
         * 新建连接
         */
        OkHttpClient client = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(loggingInterceptor)
                // 失败重连
                .retryOnConnectionFailure(true)
                // 连接超时时间
                .connectTimeout(15, TimeUnit.SECONDS)
                // 读取时间
                .readTimeout(30, TimeUnit.SECONDS)
                // 写入时间
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        /**
         * 配置请求数据
         */
        JSONObject jsonRequestBody = new JSONObject();
        // With org.json, putting a null value removes the key, so a null getter simply leaves that
        // field out; a caught exception sends whatever fields were added before it.
        try {
            jsonRequestBody.put("os_version", Build.VERSION.SDK_INT);
            jsonRequestBody.put("token", requestData.getToken());
            jsonRequestBody.put("country", requestData.getCountry());
            jsonRequestBody.put("luid", requestData.getLuid());
            jsonRequestBody.put("timezone", requestData.getTimeZone());
            jsonRequestBody.put("sdk_version", requestData.getSdkVersion());
            jsonRequestBody.put("app_version", requestData.getAppVersion());
            jsonRequestBody.put("lan", requestData.getLan());
            jsonRequestBody.put("platform", requestData.getPlatform());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 秒级时间戳
        int reqts = (int)(System.currentTimeMillis() / 1000);
        // 生成签名
        String originJson = jsonRequestBody.toString();
        // The same originJson string is both signed and sent, so the server can hash the exact
        // bytes it receives; e.g. body {"a":1}, secret s and reqts 12345 give the MD5 of
        // {"a":1}s12345.
        String sign = MD5Util.encode(originJson + requestData.getSecret() + reqts);

        String url = RELEASE_HOST;

        MediaType mediaType = MediaType.parse(MEDIA_TYPE_JSON);
        RequestBody requestBody = RequestBody.create(mediaType, originJson);

        // OkHttp rejects a null header value with an exception, and this builder sits outside the
        // try below, so a null production id or api key propagates to the caller.
        Request request = new Request.Builder().post(requestBody)
                // 生产环境ID
                .addHeader("production-id", requestData.getProductionId())
                .addHeader("hermes-api-key", requestData.getApiKey())
                // 客户端签名信息
                .addHeader("hermes-sign", sign)
                // 时间戳
                .addHeader("hermes-req-ts", "" + reqts)
                .addHeader(PARAMS_KEY_USER_AGENT, "android/" + Build.VERSION.SDK_INT + " " + requestData.getPackageName() + "/" + requestData.getAppVersion())
                .url(url + "/hermes/v1/token_register")
                .build();

        try {
            // execute() blocks until a response or a timeout: 15 seconds to connect, 30 to read or
            // write.
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body == null) {
                PushLogUtil.log("token register fail body is null");
                return;
            }
            if (response.isSuccessful()) {
                PushLogUtil.log("token register successful :" + body.string());
                // Only a 2xx response reaches save; a null body, a non-2xx status or an exception
                // returns without saving.
                DataManager.getInstance().save(requestData);
            } else {
                PushLogUtil.log("token register fail :" + body.string());
            }
        } catch (Exception e) {
            PushLogUtil.log("token register fail :" + e.getMessage());
            e.printStackTrace();
        }
    }
}
