/*
 * Max mediation config: supplies its own ad config file name and inherits the shared price path,
 * UAC path and cleanup.
 */
package com.minovex.adsdk.mediation;

import android.content.Context;

public class MaxMediationConfig extends BaseMediationConfig {

    @Override
    public String getAdConfigFilePath(Context context) {
        return context.getFilesDir() + "/minovex_ad_config_max_v5.json";
    }
}
