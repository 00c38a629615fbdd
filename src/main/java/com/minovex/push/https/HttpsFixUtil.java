/*
 * Returns an OkHttp builder unchanged on Lollipop and newer, but on older Android releases
 * installs an SSLSocketFactoryCompat built from the platform's default trust managers.
 */
package com.minovex.push.https;

import android.os.Build;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 解决android 4.x https 问题
 */
public class HttpsFixUtil {
    public static OkHttpClient.Builder getFixHttpsBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return builder;
        }

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory load the system's default trusted certificates.
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            builder.sslSocketFactory(new SSLSocketFactoryCompat(trustManagers), (X509TrustManager) trustManagers[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return builder;
    }
}
