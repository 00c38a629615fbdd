// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdk): one SDK instance per process
// holding its settings; initializeSdk reports success on the main thread. No network.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdk {

    private static AppLovinSdk sInstance;

    private final AppLovinSdkSettings mSettings;
    private String mUserIdentifier;
    private String mMediationProvider;
    private boolean mInitialized;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        mSettings = settings;
    }

    /**
     * The instance is made with the first settings given; later calls return it.
     */
    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk(settings);
        }
        return sInstance;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk(new AppLovinSdkSettings(context));
        }
        return sInstance;
    }

    private static final List<Runnable> sPendingLoads = new ArrayList<>();

    /**
     * The stand-in's ads load through here: like MAX, a load made before the SDK has initialized
     * waits for it. Runs on the main thread.
     */
    public static synchronized void whenInitialized(Runnable load) {
        if (sInstance != null && sInstance.mInitialized) {
            new Handler(Looper.getMainLooper()).post(load);
        } else {
            sPendingLoads.add(load);
        }
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
    }

    public void setMediationProvider(String mediationProvider) {
        mMediationProvider = mediationProvider;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Runnable> pending;
            synchronized (AppLovinSdk.class) {
                mInitialized = true;
                pending = new ArrayList<>(sPendingLoads);
                sPendingLoads.clear();
            }
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration(mMediationProvider));
            }
            for (Runnable load : pending) {
                load.run();
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
