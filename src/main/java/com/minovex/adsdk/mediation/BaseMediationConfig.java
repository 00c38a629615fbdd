/*
 * Supplies file paths under the app's files directory that all mediation configs share, and
 * removes a config's stale files; subclasses provide only the ad config path.
 */
package com.minovex.adsdk.mediation;

import android.content.Context;

import com.minovex.adsdk.common.util.LogUtil;

import java.io.File;

public abstract class BaseMediationConfig implements IMediationConfig {
    private final String TAG = "BaseMediation";

    @Override
    public String getPriceFilePath(Context context) {
        return context.getFilesDir() + "/minovex_ad_price_v5.json";
    }

    @Override
    public String getUacFilePath(Context context) {
        return context.getFilesDir() + "/minovex_ad_uac_v5.json";
    }

    /**
     * Deletes the subclass's ad config file and the price file when they exist, logging each when
     * logs are on; the UAC file is left in place. MediationConfigRepository calls this on every
     * config it has not selected.
     */
    @Override
    public void deleteOldFile(Context context) {

        // ad config file
        File adConfigFile = new File(getAdConfigFilePath(context));
        if (adConfigFile.exists()) {
            adConfigFile.delete();
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,"deleteAdConfigFile success：" + adConfigFile.getName());
            }
        }

        // price file
        File priceFile = new File(getPriceFilePath(context));
        if (priceFile.exists()) {
            priceFile.delete();
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG,"deletePriceConfigFile success：" + priceFile.getName());
            }
        }
    }
}
