package com.minovex.adsdk.core;

import android.view.ViewGroup;

import com.minovex.adsdk.common.IADListener;

/**
 * Loads and shows the ads of one placement.
 */
public interface LoadApi {
    void load();

    AdUnit show();

    AdUnit show(ViewGroup viewGroup);

    /**
     * The unit that can be shown now, or null; isReport also sends the ready event.
     */
    AdUnit isReady(boolean isReport);

    void destroy();

    void setAdListener(IADListener adListener);
}
