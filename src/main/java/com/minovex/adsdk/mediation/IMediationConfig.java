/*
 * Contract for a mediation config: where its ad config, price and UAC files live, and cleanup of
 * its files.
 */
package com.minovex.adsdk.mediation;

import android.content.Context;

public interface IMediationConfig {

    String getAdConfigFilePath(Context context);

    String getPriceFilePath(Context context);

    String getUacFilePath(Context context);

    void deleteOldFile(Context context);
}
