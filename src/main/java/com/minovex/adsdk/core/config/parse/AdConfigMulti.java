/*
 * Holds an ad config string together with an adUac string, both set once in the constructor and
 * only read afterwards.
 */
package com.minovex.adsdk.core.config.parse;

public class AdConfigMulti {
    private String mAdConfig;
    private String mAdUac;

    public AdConfigMulti(String adConfig, String adUac) {
        mAdConfig = adConfig;
        mAdUac = adUac;
    }

    public String getAdConfig() {
        return mAdConfig;
    }

    public String getAdUac() {
        return mAdUac;
    }
}
