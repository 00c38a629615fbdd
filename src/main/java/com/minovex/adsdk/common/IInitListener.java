/*
 * Callback for an adapter's SDK initialisation: either success or an AdError.
 */
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

public interface IInitListener {
    void onSuccess();

    void onError(AdError adError);
}
