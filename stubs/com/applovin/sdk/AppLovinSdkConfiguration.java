// Stand-in for the AppLovin MAX SDK's init result (com.applovin.sdk.AppLovinSdkConfiguration).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    private final String mMediationProvider;

    AppLovinSdkConfiguration(String mediationProvider) {
        mMediationProvider = mediationProvider;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{mediationProvider=" + mMediationProvider + "}";
    }
}
