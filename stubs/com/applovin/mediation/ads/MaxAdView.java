// Stand-in for the AppLovin MAX SDK's banner view (com.applovin.mediation.ads.MaxAdView): a loaded
// banner pays its impression when it gets on screen (attached to a window).
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {

    private final StandInAd mAd;
    private boolean isDestroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        mAd = new StandInAd(adUnitId);
        setContentDescription("banner " + adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        mAd.mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mAd.mRevenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        mAd.mLocalExtraParameters.put(key, value);
    }

    /**
     * This banner loads once and never refreshes, unlike MAX banners, which reload on their own by
     * default; after destroy, loadAd does nothing.
     */
    public void loadAd() {
        if (!isDestroyed) {
            mAd.load();
        }
    }

    public void destroy() {
        isDestroyed = true;
        mAd.mListener = null;
        mAd.mRevenueListener = null;
        mAd.mLoadedAd = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MaxAd ad = mAd.mLoadedAd;
        if (ad != null) {
            mAd.payImpression(ad);
        }
    }
}
