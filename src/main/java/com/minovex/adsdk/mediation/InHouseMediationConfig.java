/*
 * Keeps this mediation's ad config in its own fixed JSON file under the app's private files
 * directory.
 */
package com.minovex.adsdk.mediation;

import android.content.Context;

public class InHouseMediationConfig extends BaseMediationConfig {

    @Override
    public String getAdConfigFilePath(Context context) {
        return context.getFilesDir() + "/minovex_ad_config_inhouse_v5.json";
    }
}
