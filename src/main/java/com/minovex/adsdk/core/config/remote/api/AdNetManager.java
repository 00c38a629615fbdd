/*
 * Holds one Retrofit service for the config endpoints across the process. It is built lazily on
 * the first getIAdService call, from that call's InitParameter. Later calls get the same service
 * whatever their parameter, so the first caller's base URL and log level stay in effect until init
 * is called again to rebuild it.
 */
package com.minovex.adsdk.core.config.remote.api;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.push.https.HttpsFixUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AdNetManager {

    private static final String TAG = "AdNetManager";

    private static volatile AdNetManager sAdNetManager;

    /**
     * Double-checked locking on the volatile field means that threads racing on first access
     * create only one instance.
     */
    public static AdNetManager getInstance(){
        if(sAdNetManager==null){
            synchronized (AdNetManager.class){
                if(sAdNetManager ==null){
                    sAdNetManager = new AdNetManager();
                }
            }
        }
        return sAdNetManager;
    }

    private IAdRequestService mIadService;

    private AdNetManager() {
    }

    public IAdRequestService getIAdService(InitParameter parameter) {
        if (mIadService == null) {
            init(parameter);
        }
        return mIadService;
    }

    public void init(InitParameter parameter) {
        // BODY logs full request and response bodies through LogUtil when logging is on. NONE logs
        // nothing.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LogUtil.i(TAG, "retrofitBack = " + s));
        if (parameter.isShowLog()) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        OkHttpClient.Builder builder = HttpsFixUtil.getFixHttpsBuilder();
        builder.retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);
        // The io-scheduler call adapter makes each Observable run its call on an io thread. The
        // scalars converter returns the raw response body as a String for the processors to parse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(parameter.getBaseUrl())
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        mIadService = retrofit.create(IAdRequestService.class);
    }
}
