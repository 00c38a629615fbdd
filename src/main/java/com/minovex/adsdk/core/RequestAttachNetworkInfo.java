/*
 * Carries an app id, a Platform and an ad unit id, fixed by the constructor and read back through
 * getters only; no setters, and nothing is checked, so nulls are kept as given.
 */
package com.minovex.adsdk.core;

import com.minovex.adsdk.common.Platform;

public class RequestAttachNetworkInfo {
    private String appId;
    private Platform platform;
    private String adUnitId;

    public RequestAttachNetworkInfo(String appId, Platform platform, String adUnitId) {
        this.appId = appId;
        this.platform = platform;
        this.adUnitId = adUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
