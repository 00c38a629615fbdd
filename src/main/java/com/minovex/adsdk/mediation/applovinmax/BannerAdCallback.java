/*
 * Adapts APS banner results to an ApsAdListener: each result is logged under the same tag
 * ApsAdLoader uses and passed on unchanged.
 */
package com.minovex.adsdk.mediation.applovinmax;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.minovex.adsdk.common.util.LogUtil;

final class BannerAdCallback implements DTBAdCallback {
    /**
     * May be null; both callbacks check it before forwarding.
     */
    final ApsAdLoader.ApsAdListener apsAdListener;

    BannerAdCallback(ApsAdLoader.ApsAdListener apsAdListener) {
        this.apsAdListener = apsAdListener;
    }

    @Override
    public void onSuccess(DTBAdResponse dtbAdResponse) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax_Aps", "Banner DTBAdCallback onSuccess");
        }
        if (null != apsAdListener) {
            apsAdListener.onSuccess(dtbAdResponse);
        }
    }

    @Override
    public void onFailure(AdError adError) {
        if (LogUtil.isShowLog()) {
            // The failure log carries the error code and message.
            LogUtil.i("ADSDK_ApplovinMax_Aps", "Banner DTBAdCallback onFailure：" + adError.getCode() + " " + adError
                    .getMessage());
        }
        if (null != apsAdListener) {
            apsAdListener.onFailure(adError);
        }
    }
}
