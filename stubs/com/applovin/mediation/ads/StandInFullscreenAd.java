// Part of the stand-in for the AppLovin MAX SDK: a full-screen ad is a view laid over the
// activity's content ("ad", or "ad muted"). Tapping it is a click; its "close ad" view hides it,
// and a rewarded ad rewards the user first.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

abstract class StandInFullscreenAd extends StandInAd {

    StandInFullscreenAd(String adUnitId) {
        super(adUnitId);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        mLocalExtraParameters.put(key, value);
    }

    public void loadAd() {
        load();
    }

    public boolean isReady() {
        return mLoadedAd != null;
    }

    public void showAd(Activity activity) {
        final MaxAd ad = mLoadedAd;
        if (ad == null || activity == null) {
            MaxError error = ad == null ? new MaxError(MaxErrorCode.AD_NOT_READY, "Ad not ready")
                    : new MaxError(MaxErrorCode.NO_ACTIVITY, "No activity");
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onAdDisplayFailed(ad, error);
                }
            });
            return;
        }
        mLoadedAd = null;
        // The ad is a view laid over android.R.id.content, so the host activity stays resumed,
        // unlike MAX, which shows a full-screen ad in an activity of its own.
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setContentDescription(isMuted() ? "ad muted" : "ad");
        overlay.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClicked(ad);
            }
        });
        View close = new View(activity);
        close.setContentDescription("close ad");
        close.setOnClickListener(v -> {
            content.removeView(overlay);
            onClosed(ad);
            if (mListener != null) {
                mListener.onAdHidden(ad);
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(48, 48));
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMainHandler.post(() -> {
            if (mListener != null) {
                mListener.onAdDisplayed(ad);
            }
            payImpression(ad);
        });
    }

    /**
     * Before the ad is hidden.
     */
    abstract void onClosed(MaxAd ad);
}
