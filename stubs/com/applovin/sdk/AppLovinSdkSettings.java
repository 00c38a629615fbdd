// Stand-in for the AppLovin MAX SDK's settings (com.applovin.sdk.AppLovinSdkSettings): holds the
// values set on it; the ad unit ids given for init are the units the stand-in fills.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {

    private boolean mVerboseLogging;
    private boolean mLocationCollectionEnabled = true;
    private boolean mMuted;
    /**
     * Only these units fill here: a load for any other unit fails with no fill, where MAX uses the
     * list to initialize those units early.
     */
    private final List<String> mInitializationAdUnitIds = new ArrayList<>();

    public AppLovinSdkSettings(Context context) {
    }

    public void setVerboseLogging(boolean verboseLogging) {
        mVerboseLogging = verboseLogging;
    }

    public void setLocationCollectionEnabled(boolean enabled) {
        mLocationCollectionEnabled = enabled;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setInitializationAdUnitIds(List<String> adUnitIds) {
        mInitializationAdUnitIds.clear();
        mInitializationAdUnitIds.addAll(adUnitIds);
    }

    public List<String> getInitializationAdUnitIds() {
        return mInitializationAdUnitIds;
    }

    @Override
    public String toString() {
        return "AppLovinSdkSettings{verboseLogging=" + mVerboseLogging
                + ", locationCollectionEnabled=" + mLocationCollectionEnabled
                + ", muted=" + mMuted
                + ", initializationAdUnitIds=" + mInitializationAdUnitIds + "}";
    }
}
